/*
 * A DialogFragment that shows an input dialog: it inflates fragment_input, binds the text field
 * and the title, and lets an IDialogBuilder fill in the rest of the AlertDialog and return an
 * optional hint. Callers must call onBindViewBuilder before show, because onCreateDialog uses the
 * builder. The tag given to show also serves as the dialog title, and getContent reads the typed
 * text once the dialog is built.
 */
package com.ms.iportal.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.R;
import com.ms.iportal.egi.IDialogBuilder;

public class EasyAlertDialog extends DialogFragment {

    @BindView(R.id.input_content)
    EditText inputContent;
    @BindView(R.id.inputTitle)
    TextView inputTitle;

    private IDialogBuilder dialogBuilder;
    private String title;

    /**
     * 设置字节点View构建器
     * @param dialogBuilder 构建器
     */
    public void onBindViewBuilder(IDialogBuilder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
        // 构建器存不进 Bundle: 屏幕旋转等重建时保留本实例
        setRetainInstance(true);
    }

    /**
     * 创建对话框
     * @param savedInstanceState Bundle
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.asmiDiglog3);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_input, null);
        ButterKnife.bind(this, view);
        builder.setView(view);
        // A builder that was never set throws NullPointerException here; a null hint keeps the
        // layout's own hint.
        String hint = dialogBuilder.onBuilder(builder);
        if (hint != null) inputContent.setHint(hint);
        // A null or empty tag leaves the layout's title text in place.
        if (!Validate.isEmpty(title)) inputTitle.setText(title);
        return builder.create();
    }

    @Override
    public void onDestroyView()
    {
        // 保留的实例不随旧视图关闭
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * 得到用户输入内容
     * @return String
     */
    public String getContent() {
        // Works only after onCreateDialog has bound inputContent; before that it throws
        // NullPointerException.
        return inputContent.getText().toString();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        this.title = tag;
        super.show(manager, tag);
    }

    /**
     * 显示提示对话框
     * @param activity Activity
     * @param title 标题
     */
    public void show(Activity activity, String title) {
        show(activity.getFragmentManager(), title);
    }
}
