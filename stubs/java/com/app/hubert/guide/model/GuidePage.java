// Stand-in for the NewbieGuide library (not served): one page of a guide, its highlights.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A page here holds only its highlights and whether a tap anywhere cancels it; the library's page
 * also takes a layout resource, a background colour and enter and exit animations, which this stub
 * lacks.
 */
public class GuidePage {
    public final List<HighLight> highLights = new ArrayList<>();
    public boolean everywhereCancelable = true;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, HighlightOptions options) {
        return addHighLightWithOptions(view, shape, round, 0, options);
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding, HighlightOptions options) {
        highLights.add(new HighLight(view, shape, round, padding, options, new int[4]));
        return this;
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding, HighlightOptions options,
                                             int left, int top, int right, int bottom) {
        highLights.add(new HighLight(view, shape, round, padding, options, new int[]{left, top, right, bottom}));
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean cancelable) {
        everywhereCancelable = cancelable;
        return this;
    }
}
