/*
 * An AsyncTask whose progress dialog is built in the constructor, shown in onPreExecute and
 * dismissed in onPostExecute, with only the network call in doInBackground. Server and parse
 * errors are printed and become a null result, which onPostExecute treats as failure.
 */
package net.telredor.wechat.texttool.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import net.telredor.wechat.texttool.api.RemoteEmotion;
import net.telredor.wechat.texttool.apiImpl.PPApi;
import net.telredor.wechat.texttool.utils.WSError;

import org.json.JSONException;

/**
 * Loads one page of the emotion catalogue behind a progress dialog, then starts next with the
 * list as its "list" extra; a failed or empty load shows failText instead.
 */
public class RemoteEmotionDialog extends AsyncTask<Integer, Void, List<RemoteEmotion>> {
	private Activity mActivity;
	private int mFailText;
	private Intent mNext;
	private ProgressDialog mDialog;

	public RemoteEmotionDialog(Activity activity, int loadingText, int failText, Intent next) {
		mActivity = activity;
		mFailText = failText;
		mNext = next;
		mDialog = new ProgressDialog(activity);
		mDialog.setMessage(activity.getString(loadingText));
	}

	@Override
	protected void onPreExecute() {
		mDialog.show();
	}

	@Override
	protected List<RemoteEmotion> doInBackground(Integer... params) {
		try {
			// params[0] is the page number given to execute(), so exactly one Integer must be
			// passed.
			return new PPApi().getRemoteEmotions(params[0]);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<RemoteEmotion> list) {
		mDialog.dismiss();
		// Only null counts as failure; an empty list is still handed on to next.
		if (list != null) {
			// List is not Serializable itself, so the cast picks the Serializable overload of
			// putExtra and needs a serializable list at run time.
			mNext.putExtra("list", (Serializable) list);
			mActivity.startActivity(mNext);
		} else {
			Toast.makeText(mActivity, mFailText, Toast.LENGTH_LONG).show();
		}
	}
}
