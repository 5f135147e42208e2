/*
 * Sets up SDK activities by resource name instead of generated ids. onCreate builds the
 * ResourceHelper, applies the layout named by the class's @LayoutInject, then fills every
 * @ResInject field of type VIEW from findViewById. Subclasses must call super.onCreate before
 * touching those fields or resourceHelper, since both are set only there.
 */
package com.talvavia.rhsdk.real.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talvavia.rhsdk.real.annotation.LayoutInject;
import com.talvavia.rhsdk.real.annotation.ResInject;
import com.talvavia.rhsdk.real.annotation.ResInjectType;
import com.talvavia.rhsdk.real.resource.ResourceHelper;
import com.talvavia.rhsdk.utils.LogHelper;

import java.lang.reflect.Field;

/**
 * Sets the layout named by @LayoutInject and fills each @ResInject view field by resource name.
 */
public abstract class BaseActivity extends Activity {
    protected ResourceHelper resourceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resourceHelper = new ResourceHelper(this);
        LayoutInject layoutInject = getClass().getAnnotation(LayoutInject.class);
        if (layoutInject != null) {
            setContentView(resourceHelper.getLayout(layoutInject.layout()));
        }
        // getDeclaredFields sees only the runtime class itself, so annotated fields declared in a
        // parent class are skipped. The lookup follows setContentView because views can be found
        // only once a layout is set.
        for (Field field : getClass().getDeclaredFields()) {
            ResInject resInject = field.getAnnotation(ResInject.class);
            if (resInject != null && resInject.type() == ResInjectType.VIEW) {
                field.setAccessible(true);
                try {
                    field.set(this, findViewById(resourceHelper.getId(resInject.name())));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void printLog(String msg) {
        LogHelper.e(getClass().getSimpleName(), msg);
    }
}
