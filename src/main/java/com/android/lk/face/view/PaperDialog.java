/*
 * Custom dialog whose body is inflated from one of two layouts chosen by a template id, then
 * filled in through text and click setters. createDialog must run before any setter, because it is
 * the only place the title, content and button views are looked up; until then those fields are
 * null. The inflated view is added to the dialog at full width and content height.
 */
package com.android.lk.face.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.lk.face.R;

public class PaperDialog extends Dialog{

    private Context mContext;
    private TextView mContent;
    private TextView mCheckButton;
    /**
     * Value 2 picks view_paper_dialog1. The value 1, or any other value, including the default 0
     * left by the one-argument constructor, picks view_paper_dialog.
     */
    private int mShowTemplateId;

    public PaperDialog(Context context) {
        super(context);
        mContext =context;
    }

    public PaperDialog(Context context, int themeId, int showTemplateId) {
        super(context, themeId);
        mContext =context;
        mShowTemplateId=showTemplateId;
    }

    protected PaperDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    private TextView mTitle;

    public void createDialog(){
        View currentView = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if(2==mShowTemplateId){
            currentView=inflater.inflate(R.layout.view_paper_dialog1,null);
        }else if( 1==mShowTemplateId){
            currentView=inflater.inflate(R.layout.view_paper_dialog,null);;
        }else{
            currentView=inflater.inflate(R.layout.view_paper_dialog,null);
        }
        addContentView(currentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitle = currentView.findViewById(R.id.paper_dialog_titleText);
        mContent = currentView.findViewById(R.id.paper_dialog_contentText);
        mCheckButton = currentView.findViewById(R.id.paper_dialog_checkButton);
    }

    /**
     * Because it takes a String, a String argument binds here rather than to Dialog's CharSequence
     * setTitle, and it changes the inflated title view.
     */
    public void setTitle(String titleText){
        mTitle.setText(titleText);
    }
    public void setTitleSize(float textSize){
        mTitle.setTextSize(textSize);
    }

    //setContent
    public void setMessage(CharSequence messageText){
        mContent.setText(messageText);
    }
    public void setMessageSize(float textSize){
        mContent.setTextSize(textSize);
    }

    public void setCheck(CharSequence checkText){
        mCheckButton.setText(checkText);
    }
    public void setCheckSize(float textSize){
        mCheckButton.setTextSize(textSize);
    }
    /**
     * Replaces both the button text and any listener set earlier.
     */
    public void setCheckOnClickListener(String checkText,View.OnClickListener listener){
        mCheckButton.setText(checkText);
        mCheckButton.setOnClickListener(listener);
    }

}
