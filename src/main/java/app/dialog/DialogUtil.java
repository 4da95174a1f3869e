/*
 * Builds and shows the app's alert dialogs (a detail list, a one-button and a two-button dialog)
 * plus a toast helper, putting a custom layout into each window after showing it. Every builder
 * first passes its dialog to saveDialog, which keeps up to two dialogs in the static mainDialog
 * and secondDialog slots. Button clicks run the caller's listener and then dismiss through
 * dismissDialog, which swallows any exception.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ViewIds;

public class DialogUtil {
	/**
	 * First tracking slot. It is overwritten by the next saved dialog whenever the dialog held
	 * here is not showing.
	 */
	public static Dialog mainDialog;
	/**
	 * Second slot, filled only while mainDialog is showing. A showing occupant is dismissed before
	 * it is overwritten.
	 */
	public static Dialog secondDialog;

	/**
	 * Exceptions from dismiss are printed and not rethrown, including the NullPointerException for
	 * a null dialog.
	 */
	public static void dismissDialog(Dialog dialog) {
		Log.d("DialogUtil", "dismiss dialog");
		try{
			dialog.dismiss();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void saveDialog(Dialog dlg, Context context){
		Log.d("DialogUtil", "saveDialog dialog");
		if (dlg == null)
			return;

		try {
			// The cast needs an Activity. For any other Context the ClassCastException is printed,
			// and the dialog is still tracked, only without an owner.
			dlg.setOwnerActivity((Activity) context);
		}catch (Exception e){
			e.printStackTrace();
		}

		// Example: with main and second both showing, second is dismissed and the new dialog takes
		// its slot. Once main is no longer showing, the new dialog replaces main and second is
		// left as it was.
		if (mainDialog != null && mainDialog.isShowing()) {
			if (secondDialog != null && secondDialog.isShowing()) {
				dismissDialog(secondDialog);
			}
			secondDialog = dlg;
		}else{
			mainDialog = dlg;
		}
	}

	//service notice dialog
	public static void showWorkNoticeDialog(Context context, String content, List<DetailItem> details){

		Log.d("DialogUtil", "showWorkNoticeDialog ");
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();

		saveDialog(alertDialog, context);

		try {
			// show() comes before setContentView, so the custom layout takes the place of what the
			// alert builds when shown, and the lookups below find its views.
			alertDialog.show();
			alertDialog.setCancelable(true);
			Window window = alertDialog.getWindow();
			window.setGravity(Gravity.CENTER_VERTICAL);
			window.setContentView(LayoutRes.dialog_info_detail);

			WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
			// An alpha of 0.5 makes the whole dialog window half transparent, text included.
			layoutParams.alpha = 0.5f;
			window.setAttributes(layoutParams);

			TextView title = window.findViewById(ViewIds.work_notice_title);
			title.setText(content);
			// details goes to the adapter unchanged, and each entry becomes one row of the list
			// view.
			DetailAdapter adapter = new DetailAdapter(context, details);
			ListView listView = window.findViewById(ViewIds.selector_dialog_listview);
			listView.setAdapter(adapter);

		}catch (Exception e){
			// A failure anywhere in setup is only printed. The dialog stays shown in whatever
			// state it reached.
			e.printStackTrace();
		}
	}

	public static void showToast(Context context, String content){
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	//one button dialog
	public static AlertDialog showOneButtonDialog(final Context context, String message, int messageColor,
												  String infoMessage, int infoColor, final View.OnClickListener listener){

		Log.d("DialogUtil", "showOneButtonDialog ");
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();

		saveDialog(alertDialog, context);

		// The no-title feature must be requested before show(), since window features cannot
		// change once content is installed.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			alertDialog.show();
			Window window = alertDialog.getWindow();

			window.setGravity(Gravity.CENTER);
			window.setContentView(LayoutRes.dialog_button_one);
			// A transparent window background lets the layout's own shape show at the edges.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			TextView title = window.findViewById(ViewIds.oneBtnTitle);
			// The title view is always hidden here, so only the info text and the button appear.
			title.setVisibility(View.GONE);

			TextView info = window.findViewById(ViewIds.oneBtnMsg);
			// A null infoMessage hides the text view, and infoColor is then not used.
			if (infoMessage != null) {
				info.setVisibility(View.VISIBLE);
				info.setText(infoMessage);
				info.setTextColor(infoColor);
			} else {
				info.setVisibility(View.GONE);
			}

			View confirm = window.findViewById(ViewIds.oneBtnOK);
			// The wrapper calls the caller's listener first and dismisses afterwards.
			confirm.setOnClickListener(new DismissingClickListener(listener, alertDialog));
		}catch (Exception e){
			e.printStackTrace();
		}

		// The dialog is returned even when setup threw part way.
		return alertDialog;
	}


	public static AlertDialog showTwoChoiceDialog(final Context context, String infoMessage, int infoColor,
												  String cancelStr, String confirmStr,
												  final View.OnClickListener listenerCancel,
												  final View.OnClickListener listenerOK){
		Log.d("DialogUtil", "showTwoChoiceDialog ");
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		saveDialog(alertDialog, context);
		try {
			alertDialog.show();
			Window window = alertDialog.getWindow();
			// A null window returns null even though the dialog has already been shown and saved.
			if (window == null) {
				return null;
			}
			window.setGravity(Gravity.CENTER);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setContentView(LayoutRes.dialog_button_two);
			View layout = window.findViewById(ViewIds.dialog_warning_layout);
			layout.setBackgroundResource(DrawableIds.dialog_bg_day);

			TextView info = window.findViewById(ViewIds.tvMsg);
			if (infoMessage != null) {
				info.setVisibility(View.VISIBLE);
				info.setText(infoMessage);
				info.setTextColor(infoColor);
			} else {
				info.setVisibility(View.GONE);
			}

			TextView cancel = window.findViewById(ViewIds.btnCancel);
			cancel.setText(cancelStr);
			TextView ok = window.findViewById(ViewIds.btnOK);
			ok.setText(confirmStr);
			// Each button calls its own listener before dismissing. Neither listener is checked
			// for null, so both must be supplied.
			window.findViewById(ViewIds.btnCancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listenerCancel.onClick(v);
					dismissDialog(alertDialog);
				}
			});

			window.findViewById(ViewIds.btnOK).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listenerOK.onClick(v);
					dismissDialog(alertDialog);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
		return alertDialog;
	}

	/**
	 * Adds no methods. InputConfirmClickListener takes this type, so its listener has to implement
	 * it.
	 */
	public interface DialogClickListener extends View.OnClickListener{
	}
}
