/*
 * A dialog that shows permission entries in a grid with cancel and confirm buttons, sized to a
 * width chosen by the caller. onCreate builds the view, hands the permission list, callback and
 * connect mode to a PermiInfoAdapter, and wires the grid and both buttons to listener classes that
 * hold this dialog. Grid clicks go through PermissionItemClickListener, which needs the callback
 * to be a PermissionGuide.PermiClickListener. The static replaceDialog keeps one current dialog
 * and dismisses the previous one if it is showing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import java.util.List;

import app.res.LayoutRes;
import app.res.StyleRes;
import app.res.ViewIds;

/**
 * A grid of permission entries with cancel and confirm buttons. permissions, callback and
 * connectMode must be set before the dialog is first shown, because onCreate reads them once.
 */
public class PermissionDialog extends Dialog {
	/**
	 * The single dialog tracked through replaceDialog. It is static, so it is shared by every
	 * instance.
	 */
	public static Dialog currentDialog = null;
	// List-帮助信息配置项
	public List<ValueHolder> permissions;
	/**
	 * Window width in pixels, applied to the layout params in onCreate.
	 */
	public int width;

	public String subtitle;
	public Callback callback;
	public int connectMode = 0;
	public PermiInfoAdapter adapter;
	public Button confirmButton;


	// 初始化dialog
	public PermissionDialog(Context context, int width) {
		// The mall_Dialog style is fixed here and cannot be chosen by callers.
		super(context, StyleRes.mall_Dialog);
		this.width = width;
	}

	// 初始化提示对话框信息
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 创建绑定内容的view
		View view = LayoutInflater.from(getContext()).inflate(LayoutRes.dialog_permission, null);
		// 设置信息对应的网格式格子，并设置点击监听
		GridView gridView = view.findViewById(ViewIds.gridview);
		//创建适配器实例
		this.adapter = new PermiInfoAdapter(getContext(), this.permissions);
		// Callback and connectMode are copied to the adapter once, so later changes to these
		// fields do not reach it.
		this.adapter.listener = this.callback;
		this.adapter.connectMode = this.connectMode;

		gridView.setAdapter(adapter);
		// Item clicks are routed by position to PermissionGuide through the callback's guide.
		gridView.setOnItemClickListener(new PermissionItemClickListener(this));

		// 针对view设置对应的取消选  取消点击事件
		Button cancelButton = view.findViewById(ViewIds.btn_cancel);
		// The confirm button is kept in a field, unlike the cancel button, so other code can reach
		// it after creation.
		confirmButton = view.findViewById(ViewIds.btn_sure);

		//针对对应的view视图设定
		this.setContentView(view);
		//通过window设定界面最终显示
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The params are set after setContentView, on the window's existing attributes, so only
		// width and gravity change.
		params.width = width;
		params.gravity = Gravity.CENTER;//设置居中
		getWindow().setAttributes(params);

		cancelButton.setOnClickListener(new CancelClickListener(this));
		// The cancel button dismisses the dialog, while the confirm button only shows a toast.
		confirmButton.setOnClickListener(new SureClickListener(this));

	}

	// 帮助对话框类实例
	public interface Callback {
		void itemClicked(int requestCode);

		void cancelClick();

		void continueClick();
	}

	/**
	 * Dismisses the tracked dialog if it is showing, then tracks dlg. It does not show dlg, so the
	 * caller must.
	 */
	public static void replaceDialog(Dialog dlg){
		Log.d("DialogPermission", "saveDialog dialog");

		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
		currentDialog = dlg;
	}
}
