/*
 * Progress dialog with the MyDialogStyle theme and the view_progressdialog layout as its content.
 * Its message label is looked up in onCreate and can then be given text or hidden.
 */
package com.quavito.library.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavito.library.R;

public class LoadProgress extends ProgressDialog {
	
	private Context context=null ;
	private TextView textviewMain;

	public LoadProgress(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_progressdialog);
		Window window = getWindow() ;
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		textviewMain=(TextView)findViewById(R.id.textviewMain);
	}
	
	/**
	 * Works only after onCreate, which first runs when the dialog is created or shown; before that
	 * textviewMain is null.
	 */
	public void setTextviewMain(String textStr){
		textviewMain.setText(textStr);
	}
	
	public void doVisibility(){
		if(textviewMain!=null){
			textviewMain.setVisibility(View.GONE);
		}
	}
}
