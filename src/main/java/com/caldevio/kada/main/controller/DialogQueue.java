/*
 * Shows dialogs one at a time in arrival order. The head of the list is the visible dialog, and
 * later ones wait until it is removed. After a removal, the new head is shown 10 ms later on the
 * application handler, and the list is checked again under the same lock. All list access is
 * synchronized on the queue instance.
 */
package com.caldevio.kada.main.controller;

import android.app.Dialog;
import android.content.DialogInterface;

import com.caldevio.kada.KaDaApplication;

import java.util.ArrayList;
import java.util.List;

public class DialogQueue {
    private List<Dialog> dialogs = new ArrayList<Dialog>();

    public synchronized boolean isShowing(){
        return dialogs.size() > 0 && dialogs.get(0).isShowing();
    }

    /**
     * Unlike the one-argument form, this never removes the dialog on dismiss, because the given
     * listener is installed instead. The queue only advances when the caller calls remove().
     */
    public synchronized void enqueue(Dialog dialog, DialogInterface.OnDismissListener listener){
        if(dialog != null){
            dialogs.add(dialog);
            // Only a dialog entering an empty queue is shown at once. For example, enqueue A then
            // B: A shows and B waits.
            if(dialogs.size() == 1){
                dialog.show();
            }
            if(listener != null) {
                dialog.setOnDismissListener(listener);
            }
        }
    }

    public synchronized void enqueue(final Dialog dialog){
        if(dialog != null){
            dialogs.add(dialog);
            if(dialogs.size() == 1){
                dialog.show();
            }
            // Dismissing the dialog removes it, which shows the next one.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    remove(dialog);
                }
            });
        }
    }

    public synchronized void remove(Dialog dialog){
        if(dialog != null && dialogs.contains(dialog)){
            dialogs.remove(dialog);
            if(dialogs.size() > 0) {
                KaDaApplication.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable runs after remove() has returned and released its lock, so
                        // it locks again and re-checks that something is still queued.
                        synchronized (DialogQueue.this) {
                            if (dialogs.size() > 0) {
                                dialogs.get(0).show();
                            }
                        }
                    }
                }, 10);
            }
        }
    }

    public synchronized void dismissAll(){
        if(dialogs != null && dialogs.size() > 0){
           // Copies and clears before dismissing, so dismiss listeners that call remove() find
           // nothing in the list and schedule no further dialog.
           List<Dialog> temp = new ArrayList<Dialog>();
            temp.addAll(dialogs);
            dialogs.clear();
            for(Dialog dialog : temp){
                dialog.dismiss();
            }
            temp.clear();
        }
    }
}
