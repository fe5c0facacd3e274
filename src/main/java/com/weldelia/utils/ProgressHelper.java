package com.weldelia.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog per screen. showProgress reuses the dialog, so a second call only
 * changes the message; hideProgress may be called when nothing shows.
 */
public class ProgressHelper
{
	private Context mContext;
	private ProgressDialog mDialog = null;

	public ProgressHelper(Context _context)
	{
		mContext = _context;
	}

	public void showProgress(String _message, boolean _cancelable)
	{
		if (mDialog == null) mDialog = new ProgressDialog(mContext);
		mDialog.setMessage(_message);
		mDialog.setCancelable(_cancelable);
		if (!mDialog.isShowing()) mDialog.show();
	}

	/**
	 * A delayed hide can run after the screen has finished, when dismiss throws because the
	 * window is gone; that case is ignored.
	 */
	public void hideProgress()
	{
		if (mDialog != null && mDialog.isShowing())
		{
			try
			{
				mDialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public boolean isShowing()
	{
		return mDialog != null && mDialog.isShowing();
	}
}
