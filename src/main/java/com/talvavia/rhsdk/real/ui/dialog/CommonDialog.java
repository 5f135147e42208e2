/*
 * Base dialog that resolves its theme and view ids by resource name and gives subclasses toast
 * helpers. Both constructors end in attachContext, so context and resourceHelper are set before
 * onCreate runs, and onCreate applies the shared DialogHelper setup after the platform's own
 * creation.
 */
package com.talvavia.rhsdk.real.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.talvavia.rhsdk.real.resource.ResourceHelper;
import com.talvavia.rhsdk.real.utils.DialogHelper;

public class CommonDialog extends Dialog {

    protected Context context;
    protected ResourceHelper resourceHelper;


    public CommonDialog(Context context) {
        this(context, "shunbsdk_commondialog");
    }

    public CommonDialog(@NonNull Context context, String styleName) {
        // The style is looked up by name in the host app's package. getIdentifier returns 0 for an
        // unknown name, and Dialog then uses its default theme.
        super(context, context.getResources().getIdentifier(styleName, "style", context.getPackageName()));
        attachContext(context);
    }

    private void attachContext(Context context) {
        this.context = context;
        resourceHelper = new ResourceHelper(context);
    }


    /**
     * Call this only after the content view is set. findViewById returns null when no view has the
     * resolved id.
     */
    protected View findView(String name) {
        return super.findViewById(getResId(name));
    }

    /**
     * resource is a string resource id. getString throws Resources.NotFoundException for an id
     * that does not exist.
     */
    protected void showMessage(int resource) {
        showToast(context.getString(resource));
    }

    protected int getResId(String name) {
        return resourceHelper.getId(name);
    }

    protected void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogHelper.setupDialog(this);
    }
}
