/*
 * Builder-style dialog: the setters only store a title, message, button texts, listeners, a custom
 * view and a text color on this instance. createDialog() then inflates the custom layout into a
 * separate new CustomIosDialog with the fixed style and returns it for the caller to show. A null
 * title or button text hides that view. A null message with a custom view swaps in the view, and
 * with neither set the message view stays as laid out.
 */
package com.example.administrator.zhongyi.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;

public class CustomIosDialog extends Dialog{


    private Context context;
    private String title,message;
    private String confirm_btnText,cancel_btnText;
    /**
     * Stored as a color resource id, not a color value; 0 means none set and leaves the layout's
     * colors.
     */
    private int textColor;
    private View contentView;
    private DialogInterface.OnClickListener confirm_btnClickListener,cancel_btnClickListener;

    public CustomIosDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CustomIosDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public CustomIosDialog setMessage(String message){
        this.message = message;
        return this;
    }

    public CustomIosDialog setMessage(int message){
        // The int overloads resolve a string resource through the context given at construction.
        this.message = (String) context.getText(message);
        return this;
    }

    public CustomIosDialog setTitle1(int title){
        this.title = (String) context.getText(title);
        return this;
    }

    public CustomIosDialog setTitle(String title){
        this.title = title;
        return this;
    }

    public CustomIosDialog setCustomContentView(View v){
        this.contentView = v;
        return this;
    }

    /**
     * Text and listener are set together; a null listener leaves the button visible but with no
     * click handler.
     */
    public CustomIosDialog setPositiveButton(int confirm_btnText,android.content.DialogInterface.OnClickListener listener){
        this.confirm_btnText = (String) context.getText(confirm_btnText);
        this.confirm_btnClickListener = listener;
        return this;
    }

    public CustomIosDialog setPositiveButton(String confirm_btnText,android.content.DialogInterface.OnClickListener listener){
        this.confirm_btnText =confirm_btnText;
        this.confirm_btnClickListener = listener;
        return this;
    }

    public CustomIosDialog setNegativeButton(int cancel_btnText,android.content.DialogInterface.OnClickListener listener){
        this.cancel_btnText = (String) context.getText(cancel_btnText);
        this.cancel_btnClickListener = listener;
        return this;
    }

    public CustomIosDialog setNegativeButton(String cancel_btnText,android.content.DialogInterface.OnClickListener listener){
        this.cancel_btnText =cancel_btnText;
        this.cancel_btnClickListener = listener;
        return this;
    }

    public CustomIosDialog createDialog(){
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The listeners below receive this new dialog, not the builder, as their DialogInterface.
        final CustomIosDialog dialog = new CustomIosDialog(context,R.style.Style_CustomIosDialog);
        View layout = inflater.inflate(R.layout.custom_ios_dialog,null);

        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        if(title!=null){
            // The color applies only when a title is set; the title is made bold whether or not it
            // is visible.
            if(textColor !=0)
            ((TextView) layout.findViewById(R.id.title)).setTextColor(context.getResources().getColor(textColor));
            ((TextView) layout.findViewById(R.id.title)).setText(title);
        }else{
            ((TextView) layout.findViewById(R.id.title)).setVisibility(View.GONE);
        }
        ((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);

        if(confirm_btnText!=null){

            ((Button) layout.findViewById(R.id.confirm_btn)).setText(confirm_btnText);
            if(textColor !=0)
            ((Button) layout.findViewById(R.id.confirm_btn)).setTextColor(context.getResources().getColor(textColor));
            // Without a listener nothing is attached, so tapping the button does nothing and the
            // dialog stays open.
            if(confirm_btnClickListener!=null){
                ((Button) layout.findViewById(R.id.confirm_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BUTTON1 is the legacy constant equal to BUTTON_POSITIVE.
                        confirm_btnClickListener.onClick(dialog, DialogInterface.BUTTON1);
                    }
                });
            }

        }else{

            layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);

        }

        if(cancel_btnText!=null){

            ((Button) layout.findViewById(R.id.cancel_btn)).setText(cancel_btnText);
            if(textColor !=0)
            ((Button) layout.findViewById(R.id.cancel_btn)).setTextColor(context.getResources().getColor(textColor));
            if(cancel_btnClickListener!=null){
                ((Button) layout.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BUTTON2 equals BUTTON_NEGATIVE, so one listener can tell the two buttons
                        // apart by this argument.
                        cancel_btnClickListener.onClick(dialog, DialogInterface.BUTTON2);
                    }
                });
            }

        }else{

            layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);

        }

        // A message wins over a custom view: contentView replaces the children of the layout
        // container only when message is null, and it is added as wrap_content in both directions.
        if(message!=null){
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            if(textColor !=0)
            ((TextView) layout.findViewById(R.id.message)).setTextColor(context.getResources().getColor(textColor));
        }else  if(contentView!=null){

            ((LinearLayout) layout.findViewById(R.id.layout)).removeAllViews();
            ((LinearLayout) layout.findViewById(R.id.layout)).addView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        dialog.setContentView(layout);
        return dialog;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
