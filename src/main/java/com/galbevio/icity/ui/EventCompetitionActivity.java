/*
 * Drives a competition screen: it takes a competition id and auth flag from intent extras or from
 * a custom-scheme data uri, asks for login first when the flag is "true", then fetches the team
 * detail on a background task. The response status picks which fragment fills contentFrame, either
 * an application form built from sorted user-info sections or a detail view of the response.
 * Submitting the form and deleting the team run their own tasks, and their successes lead back to
 * the fetch so the screen shows the new server state. The id field, set in onCreate, is used by
 * every request.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.entity.CompetitionDeleteResponse;
import com.galbevio.icity.entity.CompetitionTeamDetail;
import com.galbevio.icity.entity.CompetitionTeamResp;
import com.galbevio.icity.entity.UserInfoItem;
import com.galbevio.icity.entity.UserInfoResponse;
import com.galbevio.icity.entity.GalbevioResponse;
import com.galbevio.icity.model.UserNotLoginException;
import com.galbevio.icity.model.GalbevioNothingChangedException;
import com.galbevio.icity.model.GalbevioSchemeManager;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.TypedFileUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.mime.TypedFile;

import timber.log.Timber;

/**
 * 赛事活动界面
 */
public class EventCompetitionActivity extends GalbevioActivity {
	public static final String COMPETITION_ID_TAG = "COMPETITION_ID";
	public static final String AUTH_TAG = "auth";
	/**
	 * 赛事加载进度条
	 */
	@Bind(R.id.loading_progressbar)
	ProgressBar loadingProgress;
	@Bind(R.id.content_frame)
	ViewGroup contentFrame;

    @Bind(R.id.navigation_title)
    TextView titleText;
    @Bind(R.id.refresh_button)
    View refresh_button;
    
	/**
	 * Used by every request here; it stays null when neither source supplies it, and onCreate then
	 * closes the screen.
	 */
	private String id;
	/**
	 * Only the exact string "true" makes login required, and this default stays when the uri has
	 * no auth param.
	 */
	private String needAuth = "true";
	private boolean isFromBrowserIntent = false;
	public static final String TEAM_ID_TAG = "TEAM_ID";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_competition_activity);
        titleText.setText(R.string.galbevio_competition);
        refresh_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.v("refresh_button clicks");
                refresh();
            }
        });

        if (getIntent() == null) {
        	finish();
        }
        // Both extras must be present; with just one, the extras are ignored and the uri path is
        // tried.
        if (getIntent().hasExtra(COMPETITION_ID_TAG) && getIntent().hasExtra(AUTH_TAG)) {
        	id = getIntent().getStringExtra(COMPETITION_ID_TAG);
        	needAuth = getIntent().getStringExtra(AUTH_TAG);
        	// When login is required but absent, the method returns before the id check, so no
        	// fetch starts from here.
        	if ("true".equals(needAuth)) {
        		if (!GalbevioLoginManager.getInstance().isLogin()) {
        			showConfirmLoginDialog();
        			return;
        		}
        	}
        	
        } else {
        	// Only data with the expected scheme is parsed, and params overwrite the fields only
        	// when their keys exist, so a uri without COMPETITION_ID leaves id null.
        	if (getIntent().getData() != null && "hezai".equals(getIntent().getData().getScheme())) {
        		Uri uri = getIntent().getData();
        		isFromBrowserIntent = true;
        		HashMap<String, String> params = GalbevioSchemeManager.getInstance().getGalbevioQueryParams(uri);
        		if (params.containsKey(COMPETITION_ID_TAG)) {
        			id = params.get(COMPETITION_ID_TAG);
        		}
        		if (params.containsKey(AUTH_TAG)) {
        			needAuth = params.get(AUTH_TAG);
        		}
        		Toaster.showShort(this, String.format("from browser, id is %s, auth is %s. %s", id, needAuth, uri.toString()));

        		if ("true".equals(needAuth)) {
        			if (!GalbevioLoginManager.getInstance().isLogin()) {
        				showConfirmLoginDialog();
        				return;
        			}
        		}
        	}
        }
        // A null id means no usable source, so the screen closes.
        if (id == null) {
			Timber.e("unexpected source, close EventCompetitionActivity");
			finish();
		} else {
			Timber.e("id %s, auth %s", id, needAuth);
			fetchCompetitionTeamDetail(id);
		}
        

    }
    
    public void refresh() {
    	if (id != null ) {
    		fetchCompetitionTeamDetail(id);
    	}
    }
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 9999 login is re-checked: if logged in, the fetch runs with the stored
		// id, otherwise the login dialog is shown again.
		switch (requestCode) {
			case 9999:
			{
				if (GalbevioLoginManager.getInstance().isLogin()) {
					fetchCompetitionTeamDetail(id);
				} else {
					showConfirmLoginDialog();
				}
			}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}

	}
	private void showConfirmLoginDialog() {
		AlertDialog dialog = GalbevioLoginManager.getInstance().buildLoginDialog(this);
		dialog.show();
	}

	/**
	 * Each call builds a fresh task, so resp and sortedUserInfoItems never carry over between
	 * fetches. onPreExecute shows progress and hides the content, which stays hidden until a
	 * render method shows it; onFinally hides progress whatever the outcome.
	 */
	private void fetchCompetitionTeamDetail(final String id) {

		SafeAsyncTask<CompetitionTeamResp> task = new SafeAsyncTask<CompetitionTeamResp>() {
            // Set in call on the background thread and read in onSuccess, so the sorted sections
            // travel as a task field.
            CompetitionTeamResp resp;
			ArrayList<ArrayList<UserInfoItem>> sortedUserInfoItems;
			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				showProgress();
				ViewUtils.setGone(contentFrame, true);

			}

			@Override
			public CompetitionTeamResp call() throws Exception {
				resp = bootstrapService.competitionDetail(id, GalbevioUtils.getIdentification());
                // A logged-out or unknown-user status clears local login and throws, so
                // onException shows the login dialog instead of the retry dialog.
                if ((resp.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT) || (resp.getStatus() == GalbevioResponse.STATUS_USER_NOT_FOUND)) {
                    GalbevioLoginManager.getInstance().logout();
                    throw new UserNotLoginException();
                }
				if (resp.getResult() != null && resp.getResult().getInfo() != null) {
					HashMap<String, UserInfoItem> user_info = resp.getResult().getInfo();
					sortedUserInfoItems = UserInfoResponse.sortUserInfoSections(user_info);
				}
				Timber.e("CompetitionResponse : " + new Gson().toJson(resp));
                return resp;
			}
			
            @Override
            protected void onSuccess(CompetitionTeamResp resp) throws Exception {
                super.onSuccess(resp);
                // Status 100 with sorted sections renders the form and hides refresh; status 200
                // renders the detail view with refresh visible; anything else offers a retry. For
                // example, status 100 with a null info map leaves sortedUserInfoItems null and
                // reaches the retry dialog.
                if ((resp != null) && (sortedUserInfoItems != null) && (resp.getStatus() == 100)) {
                	renderApplyCompetitionUI(sortedUserInfoItems);
                	ViewUtils.setGone(refresh_button, true);
                } else if ((resp != null) && (resp.getStatus() == 200)) {
                	renderViewCompetitionUI(resp);
                	ViewUtils.setGone(refresh_button, false);
                } else {
                	showRequeryCompetitionDialog();
                	ViewUtils.setGone(refresh_button, false);
                }
            }

            @Override
            protected void onException(final Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof UserNotLoginException) {
                    showConfirmLoginDialog();
                } else {
                	showRequeryCompetitionDialog();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                ViewUtils.setGone(loadingProgress, true);
            }
        };

        task.execute();

	}
	
	/**
	 * Not cancelable: retry re-runs the fetch with the current id, and cancel closes the activity.
	 */
	private void showRequeryCompetitionDialog() {
		Timber.e("showRequeryCompetitionDialog");
		new AlertDialog.Builder(this).setMessage(R.string.access_network_fail_retry).setCancelable(false)
		.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				fetchCompetitionTeamDetail(id);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).show();
	}
	
	/**
	 * Retry resubmits the same form and image uri; cancel only dismisses, leaving the screen open.
	 */
	private void showReapplyCompetitionDialog(final HashMap<String, String> competitionForm, final Uri imageUri) {
		Timber.e("showReapplyCompetitionDialog");
		new AlertDialog.Builder(this).setMessage(R.string.access_network_fail_retry).setCancelable(false)
		.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				applyCompetition(competitionForm, imageUri);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Shows the content frame and replaces its fragment with the form fragment, which gets the
	 * sorted sections under "items".
	 */
	private void renderApplyCompetitionUI(ArrayList<ArrayList<UserInfoItem>> competitionitems) {
		Timber.e("renderApplyCompetitionUI");
		titleText.setText(R.string.competition_apply_title);
		ViewUtils.setGone(contentFrame, false);
		CompetitionApplyFragment fragment = new CompetitionApplyFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("items", competitionitems);
		fragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, fragment);
		ft.commit();
		
	}

	/**
	 * Same replacement, passing the whole response under "resp" and the id under
	 * COMPETITION_ID_TAG.
	 */
	private void renderViewCompetitionUI(CompetitionTeamResp resp) {
		Timber.e("renderViewCompetitionUI");
		titleText.setText(R.string.competition_view_title);
		ViewUtils.setGone(contentFrame, false);
		CompetitionDetailFragment fragment = new CompetitionDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("resp", resp);
		bundle.putSerializable(COMPETITION_ID_TAG, id);
		fragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, fragment);
		ft.commit();
		
	}

	@Override
	protected void showProgress() {
		ViewUtils.setGone(loadingProgress, false);
	}

	@Override
	protected void hideProgress() {
		ViewUtils.setGone(loadingProgress, true);
	}


	/**
	 * An image, when given, is read from the uri and converted by TypedFileUtils before upload. An
	 * empty form with no image throws GalbevioNothingChangedException, which onException turns
	 * into a nothing-to-commit toast without any request being sent.
	 */
	public void applyCompetition(final HashMap<String, String> competitionForm, final Uri imageUri) {
		hideSoftKeyboard();

		SafeAsyncTask<UserInfoResponse> task = new SafeAsyncTask<UserInfoResponse>() {

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				ViewUtils.setGone(loadingProgress, false);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				ViewUtils.setGone(loadingProgress, true);
			}

			@Override
			public UserInfoResponse call() throws Exception {
				TypedFile typedFile = null;
				if (imageUri != null) {
					typedFile =  TypedFileUtils.transformPNG2JPG(
							TypedFileUtils.getTypedFileFromUri(BootstrapApplication.getInstance(), imageUri));
				}
				
				if (GalbevioUtils.isEmpty(competitionForm) && (typedFile == null)) {
                    throw new GalbevioNothingChangedException();
				}
				
				UserInfoResponse response = bootstrapService.updateCompetitionDetail(id, GalbevioUtils.getIdentification(), competitionForm, typedFile);
				Timber.e("response of update " + new Gson().toJson(response));
				return response;
			}

			@Override
			protected void onSuccess(UserInfoResponse resp) throws Exception {
				super.onSuccess(resp);
                // A null response is handled like a failed request and offers a resubmit.
                if (resp == null) {
                	showReapplyCompetitionDialog(competitionForm, imageUri);
                	return;
                }
                // OK and 4090 show a message and re-fetch once confirmed; the logged-out statuses
                // show the login dialog; 4091 and 4092 only show a message and leave the form in
                // place; any other status offers a resubmit.
                if (resp.getStatus() == GalbevioResponse.STATUS_OK) {
                	Timber.e("submit competition form success, re-fetch competition detail");
                	showAlertDialogAndReRenderUI(getString(R.string.competition_apply_success), id);
                } else if (resp.getStatus() == 4090) {
                	showAlertDialogAndReRenderUI(getString(R.string.you_have_join_other_team), id);
                } else if ((resp.getStatus() ==  GalbevioResponse.STATUS_USER_LOGGED_OUT)
                		|| (resp.getStatus() ==  GalbevioResponse.STATUS_USER_NOT_FOUND)){
                	showConfirmLoginDialog();
                } else if (resp.getStatus() == 4091) {
                	showAlertDialog(getString(R.string.player2_has_join_other_team));
                } else if (resp.getStatus() == 4092) {
                	showAlertDialog(getString(R.string.team_name_exist));
                } else {
                	showReapplyCompetitionDialog(competitionForm, imageUri);
                }
			}
            

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
                if (e instanceof GalbevioNothingChangedException) {
                    Toaster.showShort(EventCompetitionActivity.this, R.string.nothing_to_commit);
                } else {
                		// Other failures get a log line and a failure toast, with no retry dialog.
                		Timber.e(String.valueOf(e));
                    Toaster.showShort(EventCompetitionActivity.this, R.string.commit_competition_form_fail);
                }

			}
		};
		task.execute();

	}
	
	/**
	 * Non-cancelable, so confirm is the only way out; it re-runs the fetch, which redraws
	 * whichever fragment the new status selects.
	 */
	private Dialog showAlertDialogAndReRenderUI(String msg, final String id) {
		
		return new AlertDialog.Builder(this).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						fetchCompetitionTeamDetail(id);
					}
				}).setCancelable(false).show();
	}
	
	/**
	 * Returns with no request when detail or its team id is null. The delete uses the activity's
	 * competition id; status OK shows a toast and re-fetches, while any other result, null
	 * included, shows a failure toast.
	 */
	public void deleteCompetitionTeam(final CompetitionTeamDetail detail) {
		if ((detail == null) || (detail.getTeamId() == null)) {
			return;
		}
		final Activity activity = this;
		SafeAsyncTask<CompetitionDeleteResponse> task = new SafeAsyncTask<CompetitionDeleteResponse>() {

			@Override
			public CompetitionDeleteResponse call() throws Exception {
				CompetitionDeleteResponse resp;
				resp = bootstrapService.competitionTeamDelete(id, GalbevioUtils.getIdentification());
				Timber.e("delete resp: " + new Gson().toJson(resp));
				return resp;
			}
			
			@Override
			protected void onSuccess(CompetitionDeleteResponse resp)
					throws Exception {
				super.onSuccess(resp);
				if ((resp != null) && (resp.getStatus() == GalbevioResponse.STATUS_OK)) {
					Toaster.showShort(activity, R.string.dismiss_competition_team_ok);
					fetchCompetitionTeamDetail(id);
				} else {
					Toaster.showShort(activity, R.string.dismiss_competition_team_fail);

				}
			}
			
		};
		task.execute();
	}
    
    public static class CompetitionViewFragment extends Fragment {

    	
    }
    
}
