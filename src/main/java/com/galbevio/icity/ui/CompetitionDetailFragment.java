/*
 * Builds a team's competition card from the fragment arguments: the serialized team response under
 * "resp" and the competition id. The response is turned into a detail object, and if that fails
 * the whole view is hidden. Otherwise the header, up to two player rows and the status block are
 * filled in. The status button's action string decides what a tap does: it calls back into the
 * hosting EventCompetitionActivity to delete the team, opens CompetitionResultActivity or
 * CompetitionActivity with both ids, or sends share text.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.CompetitionTeamDetail;
import com.galbevio.icity.entity.CompetitionTeamResp;
import com.galbevio.icity.model.GalbevioImageLoader;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import timber.log.Timber;

/**
 * Team view of a competition (status 200): the team and its two players, the team's competition
 * status, and the one button the status names (delete the team, see the result, share, compete).
 */
public class CompetitionDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.competition_detail_fragment, container, false);
        CompetitionTeamResp resp = (CompetitionTeamResp) getArguments().getSerializable("resp");
        // The competition id is read back as a Serializable and cast to String, so it must have
        // been stored as a String under this key.
        String competitionId = (String) getArguments().getSerializable(EventCompetitionActivity.COMPETITION_ID_TAG);
        CompetitionTeamDetail detail = resp == null ? null : CompetitionTeamDetail.from(resp.getResult());
        if (detail == null) {
            Timber.e("competition team detail is empty");
            // The inflated view is still returned, only hidden, so the host always gets a view
            // even when there is no detail.
            ViewUtils.setGone(view, true);
            return view;
        }
        loadImage((ImageView) view.findViewById(R.id.team_icon), detail.getIcon());
        ((TextView) view.findViewById(R.id.team_name)).setText(detail.getName());
        ((TextView) view.findViewById(R.id.team_slogan)).setText(detail.getSlogan());
        ((TextView) view.findViewById(R.id.team_id)).setText(detail.getTeamId());
        ViewGroup players = (ViewGroup) view.findViewById(R.id.section_container);
        // Players are appended in order. A player with an empty name is skipped, so a one-player
        // team shows a single row.
        addPlayer(inflater, players, detail.getPlayer1Icon(), detail.getPlayer1Name(), detail.getPlayer1Phone());
        addPlayer(inflater, players, detail.getPlayer2Icon(), detail.getPlayer2Name(), detail.getPlayer2Phone());
        bindStatus(view, detail, competitionId);
        return view;
    }

    private void addPlayer(LayoutInflater inflater, ViewGroup players, String icon, String name, String phone) {
        if (GalbevioUtils.isEmpty(name)) {
            return;
        }
        View line = inflater.inflate(R.layout.user_info_round_image_line, players, false);
        UserInfoActivity.RoundImageViewHolder holder = new UserInfoActivity.RoundImageViewHolder();
        ButterKnife.bind(holder, line);
        // With a phone, the label is the name, a space, then the phone; without one, it is the
        // name alone.
        holder.label.setText(GalbevioUtils.isEmpty(phone) ? name : name + " " + phone);
        // The forward arrow is made invisible rather than gone, so the row keeps its layout width.
        ViewUtils.setInvisible(holder.forward_image, true);
        loadImage(holder.imageView, icon);
        players.addView(line);
    }

    private void loadImage(ImageView imageView, String url) {
        // Only values that pass the URL check are loaded; anything else, including null or empty,
        // hides the image view.
        if (ValidationUtils.isUrl(url)) {
            GalbevioImageLoader.with(getActivity()).load(url).into(imageView);
        } else {
            ViewUtils.setGone(imageView, true);
        }
    }

    private void bindStatus(View view, final CompetitionTeamDetail detail, final String competitionId) {
        final CompetitionTeamResp.CompetitionStatus status = detail.getCompetition_status();
        TextView button = (TextView) view.findViewById(R.id.apply_button);
        // With no status, the button is hidden and the status texts and badge keep whatever the
        // layout shows.
        if (status == null) {
            ViewUtils.setGone(button, true);
            return;
        }
        ((TextView) view.findViewById(R.id.current_text)).setText(status.getCurrent());
        ((TextView) view.findViewById(R.id.competition_hint_text)).setText(status.getHint());
        loadImage((ImageView) view.findViewById(R.id.rank_icon), status.getBadge_icon());
        final CompetitionTeamResp.CompetitionButton competitionButton = status.getButton();
        // A missing button or an empty action hides the button, so the switch below never sees a
        // null action.
        if (competitionButton == null || GalbevioUtils.isEmpty(competitionButton.getAction())) {
            ViewUtils.setGone(button, true);
            return;
        }
        button.setText(competitionButton.getText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (competitionButton.getAction()) {
                    case CompetitionTeamResp.CompetitionButton.ACTION_DELETE:
                        ((EventCompetitionActivity) getActivity()).deleteCompetitionTeam(detail);
                        break;
                    case CompetitionTeamResp.CompetitionButton.ACTION_RESULT:
                        startActivity(new Intent(getActivity(), CompetitionResultActivity.class)
                                .putExtra(EventCompetitionActivity.COMPETITION_ID_TAG, competitionId)
                                .putExtra(EventCompetitionActivity.TEAM_ID_TAG, detail.getTeamId()));
                        break;
                    case CompetitionTeamResp.CompetitionButton.ACTION_COMPETE:
                        startActivity(new Intent(getActivity(), CompetitionActivity.class)
                                .putExtra(EventCompetitionActivity.COMPETITION_ID_TAG, competitionId)
                                .putExtra(EventCompetitionActivity.TEAM_ID_TAG, detail.getTeamId()));
                        break;
                    case CompetitionTeamResp.CompetitionButton.ACTION_SHARE:
                        // The share info goes to the system's share sheet.
                        CompetitionTeamResp.WechatShareInfo share = status.getWechatShareInfo();
                        if (share != null) {
                            // The shared text is the title, a space, then the link. The chooser is
                            // titled with the button text.
                            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                                    .putExtra(Intent.EXTRA_TEXT, share.getTitle() + " " + share.getLink()), competitionButton.getText()));
                        }
                        break;
                    default:
                        // Unknown actions are only logged, so a tap on them has no visible effect.
                        Timber.e("unknown competition action " + competitionButton.getAction());
                        break;
                }
            }
        });
    }
}
