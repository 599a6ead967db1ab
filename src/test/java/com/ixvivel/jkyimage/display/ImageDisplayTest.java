/*
 * Checks that displayCircle accepts a shape drawable resource as its failure image. The helper is
 * got with all-zero sizes and given an empty URL. The test passes as long as the call returns and
 * the view still has a hierarchy.
 */
package com.ixvivel.jkyimage.display;

import static org.junit.Assert.assertNotNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.ec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDisplayTest {

    /** A shape drawable as the failure image is used as it is. */
    @Test
    public void displayCircleTakesAShapeAsTheFailureImage() {
        SimpleDraweeView view = new SimpleDraweeView(RuntimeEnvironment.getApplication());
        ImageDisplay.getInstance(RuntimeEnvironment.getApplication(), 0, 0, 0)
                .displayCircle(view, "", 0, 0f, 0, R.drawable.bg_cornor_2_gray);
        assertNotNull(view.getHierarchy());
    }
}
