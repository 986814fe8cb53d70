/*
 * Callback contract for showing and dismissing progress dialogs around asynchronous work.
 */
package com.brisania.http;

public interface AsyncActivity {
   void showProgressDialog(CharSequence title);

   void dismissProgressDialog();

   void showLoadingProgressDialog();
}
