package android.support.v4.app;

/**
 * DialogFragment that may be shown and dismissed after the host activity saved its state (for
 * example when a background task ends): the transactions allow state loss instead of throwing.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        if (isAdded()) {
            return;
        }
        mDismissed = false;
        mShownByMe = true;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
