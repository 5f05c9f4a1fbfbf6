/*
 * Shows one team's result in a competition: its picture, name, slogan, id, rank and finish time.
 * onCreate takes the competition and team ids from the intent, inflates the layout and starts a
 * task that asks bootstrapService for the result. When the result arrives, the text views are
 * filled and loadAndBlurTeamIcon starts a second task. That task downloads the team picture, crops
 * it square for the icon and blurs a half-size copy for the background. Both tasks write to views
 * bound by the generated view binder, so they must start after setContentView.
 */
package com.galbevio.icity.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.galbevio.icity.R;
import com.galbevio.icity.core.ImageUtils;
import com.galbevio.icity.entity.CompetitionResultResponse;
import com.galbevio.icity.entity.CompetitionTeamResp;
import com.galbevio.icity.util.BlurUtilWithRenderScript;
import com.galbevio.icity.util.CachedImageUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Strings;
import com.galbevio.icity.util.GalbevioUtils;

import timber.log.Timber;

public class CompetitionResultActivity extends GalbevioActivity {

  @Bind(R.id.team_icon)
  ImageView teamIcon;
  @Bind(R.id.team_background)
  ImageView teamBackground;

  @Bind(R.id.team_id)
  TextView teamIdText;

  @Bind(R.id.team_name)
  TextView teamNameText;

  @Bind(R.id.team_slogan)
  TextView teamSloganText;

  @Bind(R.id.rank_icon)
  ImageView rankIcon;

  @Bind(R.id.time_icon)
  ImageView timeIcon;

  @Bind(R.id.rank_text)
  TextView rankText;

  @Bind(R.id.finish_time_text)
  TextView finishTimeText;

  @Bind(R.id.navigation_title)
  TextView titleText;

  /**
   * Read from the intent extras in onCreate and passed unchanged to the competitionResult request.
   */
  String competitionId;
  String teamId;

  /**
   * Holds the last non-null result delivered to onSuccess, and stays null until a request returns
   * one.
   */
  private CompetitionResultResponse.CompetitionResultResult result;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both extras are required: with either one missing, the activity finishes at once without
    // inflating its layout.
    if (getIntent() != null && getIntent().hasExtra("TEAM_ID")
      && getIntent().hasExtra("COMPETITION_ID")) {
      competitionId = getIntent().getStringExtra("COMPETITION_ID");
      teamId = getIntent().getStringExtra("TEAM_ID");
      setContentView(R.layout.competition_result);
      // titleText is used straight after setContentView, so the bound views must already be
      // available at this point.
      titleText.setText(R.string.competition_result);
      buildUserInfoUI(null);
    } else {
      Timber.e("No competition id or team id ,finish()");
      finish();
    }
  }

  private void buildUserInfoUI(CompetitionTeamResp userInfos) {
    SafeAsyncTask<CompetitionResultResponse.CompetitionResultResult> task = new
      SafeAsyncTask<CompetitionResultResponse.CompetitionResultResult>() {
        @Override
        public CompetitionResultResponse.CompetitionResultResult call() throws Exception {
          CompetitionResultResponse resp = bootstrapService.competitionResult(competitionId,
            teamId);
          Timber.e("result json :" + new Gson().toJson(resp));
          return resp.getResult();
        }

        @Override
        protected void onSuccess(CompetitionResultResponse.CompetitionResultResult result) throws
          Exception {
          // A null result leaves every view as it was inflated and starts no image task.
          if (result != null) {

            CompetitionResultActivity.this.result = result;

            loadAndBlurTeamIcon(result.getProfile_image(), teamIcon, teamBackground);

            teamNameText.setText(result.getTeam_name());

            teamSloganText.setText(result.getSlogan());

            teamIdText.setText(String.valueOf(result.getTeam_id()));

            // rank and finish time of -1 are not shown
            if (result.getRank() != -1) {
              // For example, a rank of 3 is put into the the_nth_ming format string and the
              // formatted text is shown in rankText.
              rankText.setText(String.format(getString(R.string.the_nth_ming), result.getRank()));
            }
            if (result.getFinish_time() != -1) {
              finishTimeText.setText(Strings.formatTime((int) result.getFinish_time()));
            }
          }
        }
      };
    task.execute();
  }

  /**
   * download image and blur the image and set background in the view
   *
   * @param iconUrl
   * @param teamIcon
   * @param teamBackground
   */
  public void loadAndBlurTeamIcon(final String iconUrl, ImageView teamIcon, ImageView
    teamBackground) {
    // If any argument is null, the method logs and returns before the progress indicator is shown
    // or a task is started.
    if (iconUrl == null || teamIcon == null || teamBackground == null) {
      Timber.e("loadAndBlurTeamIcon input is invalid");
      return;
    }

    SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
      // These bitmaps are kept on the task so that onSuccess can read what call() produced.
      Bitmap originBitmap;
      Bitmap cropped;
      Bitmap bluredBitmap;

      @Override
      protected void onPreExecute() throws Exception {
        super.onPreExecute();
        // showProgress here is paired with hideProgress in onFinally, so the indicator is hidden
        // whether call() succeeds or fails.
        showProgress();
      }

      @Override
      protected void onFinally() throws RuntimeException {
        super.onFinally();
        hideProgress();
      }

      @Override
      public String call() throws Exception {
        final String localPath = CachedImageUtils.saveImageFile(iconUrl);
        // With an empty path nothing is decoded, and originBitmap stays null.
        if (!GalbevioUtils.isEmpty(localPath)) {
          originBitmap = BitmapFactory.decodeFile(localPath);
        }
        int downSampling = 2;
        int viewWidth = teamBackground.getWidth();
        int viewHeight = teamBackground.getHeight();

        Timber.e("ready to blur, width %s, height %s", String.valueOf(viewWidth), String.valueOf
          (viewHeight));

        cropped = ImageUtils.imageCropSquare(originBitmap);
        // Halving both sides cuts the pixel count to a quarter before blurring; for example, a 400
        // by 400 crop becomes 200 by 200.
        final Bitmap scaleSmall = Bitmap.createScaledBitmap(cropped, cropped.getWidth() /
            downSampling
          , cropped.getHeight() / downSampling
          , true);

        int BLUR_RADIUS = 10;

        long startTime = System.currentTimeMillis();

        bluredBitmap = BlurUtilWithRenderScript.fastblur(CompetitionResultActivity.this,
          scaleSmall, BLUR_RADIUS);

        // startTime now holds how long the blur took, in milliseconds.
        startTime = System.currentTimeMillis() - startTime;

        Timber.e("blur cost time %s millisecond", String.valueOf(startTime));

        return localPath;
      }

      @Override
      protected void onSuccess(String s) throws Exception {
        super.onSuccess(s);
        // Each bitmap is applied only if call() produced it, so a missing one leaves that view
        // unchanged.
        if (cropped != null) {
          teamIcon.setImageBitmap(cropped);
        }

        if (bluredBitmap != null) {
          teamBackground.setImageBitmap(bluredBitmap);
        }
      }
    };

    task.execute();
  }

}
