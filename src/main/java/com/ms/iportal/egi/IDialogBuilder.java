/*
 * Hook for configuring an AlertDialog.Builder before the dialog is built; it returns a String.
 */
package com.ms.iportal.egi;

import androidx.appcompat.app.AlertDialog;

public interface IDialogBuilder {
    /**
     * 对Dialog进行相关设置
     * @param builder AlertDialog.Builder
     */
    String onBuilder(AlertDialog.Builder builder);
}
