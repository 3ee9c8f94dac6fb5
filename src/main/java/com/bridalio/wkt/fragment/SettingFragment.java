/*
 * Settings tab. onCreateView makes this fragment the click listener of five rows, and onClick
 * routes by view id. Three rows start activities, one clears the image cache, and exit asks for
 * confirmation before finishing the activity and ending the process.
 */
package com.bridalio.wkt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridalio.wkt.ChangePasswordActivity;
import com.bridalio.wkt.PersonalInformationActivity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.VersionUpdateActivity;
import com.bridalio.wkt.common.FinalLoad;

/**
 * 设置（第5个标签页）
 * Opens the personal information, password and version screens, clears the image cache and exits.
 */
public class SettingFragment extends Fragment implements OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// With a null parent, the root's layout_ attributes from the XML are not applied.
		View view = inflater.inflate(R.layout.setting_activity, null);
		view.findViewById(R.id.person_msg).setOnClickListener(this);
		view.findViewById(R.id.pwd_modi).setOnClickListener(this);
		view.findViewById(R.id.clear_cache).setOnClickListener(this);
		view.findViewById(R.id.version_update).setOnClickListener(this);
		view.findViewById(R.id.exitBtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_msg:
			// Without the "page" extra the screen loads the profile from the server.
			startActivity(new Intent(getActivity(), PersonalInformationActivity.class));
			break;
		case R.id.pwd_modi:
			startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
			break;
		case R.id.version_update:
			startActivity(new Intent(getActivity(), VersionUpdateActivity.class));
			break;
		case R.id.clear_cache:
			// A loader is built only to reach the cache at the path FinalLoad configures; the
			// toast shows as soon as clearCache returns.
			new FinalLoad().initFinalBitmap(getActivity()).clearCache();
			Toast.makeText(getActivity(), R.string.set_msg1, Toast.LENGTH_SHORT).show();
			break;
		case R.id.exitBtn:
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.tip_lable)
					.setMessage(R.string.exit_sure)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Same as MainActivity's exit.
							getActivity().finish();
							// System.exit(0) ends the whole process, so other activities in the
							// stack and any worker threads stop with it.
							System.exit(0);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only closes the dialog and leaves the app running.
							dialog.dismiss();
						}
					}).create().show();
			break;
		default:
			break;
		}
	}
}
