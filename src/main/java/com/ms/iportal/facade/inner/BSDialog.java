/*
 * Shows a bottom sheet with a list of key/label pairs and a text control, and reports the user's
 * choice to a single IClickAction. A list item passes its EPair; the text control passes null.
 * Create it with createDialog, configure it with the chainable setters, then call show with the
 * items.
 */
package com.ms.iportal.facade.inner;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ms.iportal.R;
import com.ms.iportal.adapter.ListRecyclerAdapter;
import com.ms.iportal.buffer.struct.EPair;
import com.ms.iportal.egi.IClickAction;

import java.util.List;

public class BSDialog {

    private final Context context;
    private final IClickAction clickAction;
    private final BottomSheetDialog dialog;
    private final RecyclerView recyclerView;
    private final TextView textView;

    public BSDialog setCancelable(boolean flag){
        dialog.setCancelable(flag);
        return this;
    }

    public static BSDialog createDialog(Context context, IClickAction clickAction) {
        return new BSDialog(context, clickAction);
    }

    public BSDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * Builds the sheet once from the activity_bottomdialog layout. The list uses a vertical linear
     * layout.
     */
    private BSDialog(final Context context, final IClickAction clickAction) {
        this.context = context;
        this.clickAction = clickAction;
        dialog = new BottomSheetDialog(this.context);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_bottomdialog, null, false);
        dialog.setContentView(view);
        recyclerView = view.findViewById(R.id.recyclerView);
        textView = view.findViewById(R.id.textView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Passing null lets the caller tell this tap apart from a picked item. The dialog closes
        // even when no action is set.
        textView.setOnClickListener(e -> {
            if (this.clickAction != null) {
                this.clickAction.execute(null);
            }
            dialog.dismiss();
        });
    }

    /**
     * Each call installs a new adapter for itemsSource before showing. The behaviour callback is
     * attached here because the sheet view is only looked up once the content is set.
     */
    public BSDialog show(List<EPair> itemsSource) {
        ListRecyclerAdapter adapter = new ListRecyclerAdapter(itemsSource, (e) -> {
            if (clickAction != null) {
                EPair pair = null;
                for (EPair ep : itemsSource) {
                    // The clicked view's tag is matched against each pair's key. The first match
                    // wins, and no match passes null. The dialog is dismissed only when an action
                    // is set.
                    if (e.getTag().toString().equals(ep.getKey())) {
                        pair = ep;
                        break;
                    }
                }
                clickAction.execute(pair);
                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        setBehaviorCallback();
        dialog.show();
        return this;
    }

    /**
     * Makes the sheet container transparent, so the layout's own background shows. Also closes the
     * dialog when the sheet is swiped to hidden.
     */
    private void setBehaviorCallback() {
        View view = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        view.setBackgroundResource(android.R.color.transparent);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(view);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dialog.dismiss();
                    // After dismissing, the state is reset to collapsed so the behaviour is not
                    // left hidden if the dialog is shown again.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(View view, float v) {
            }
        });
    }

}
