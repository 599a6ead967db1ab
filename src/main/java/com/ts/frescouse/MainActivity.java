/*
 * Builds a demo screen with a navigation drawer and one remotely loaded image. Tapping an entry in
 * the drawer list either changes the drawer arrow's animation or color, starts one of the demo
 * activities, or clears the image caches through frescoLoader. A listener on the image load logs
 * the image's size and quality, its intermediate images and any failures. drawerToggle is created
 * in initView and then used by onConfigurationChanged, onOptionsItemSelected and onPostCreate, so
 * those methods depend on initView having run first.
 */
package com.ts.frescouse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.app.res.R;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.ts.frescouse.widget.drawer.DrawerArrowDrawable;
import com.ts.frescouse.widget.drawer.DrawerToggle;

@SuppressLint("ResourceAsColor")
public class MainActivity extends BaseActivity {

    /**
     * navDrawerList is the drawer panel itself, and onOptionsItemSelected opens and closes it.
     */
    private DrawerLayout drawerLayout;
    private ListView navDrawerList;
    private DrawerToggle drawerToggle;
    private DrawerArrowDrawable drawerArrowDrawable;


    /**
     * Records which of the two arrow colors case 3 applied last. It starts false, so the first tap
     * switches to the second color.
     */
    private boolean useSecondColor;

    @Override
    public void initView() {
        drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
        navDrawerList = (ListView) findView(R.id.navdrawer);

        // Forcing isLayoutRtl to false keeps the arrow pointing the same way even under a
        // right-to-left locale.
        drawerArrowDrawable = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };

        // Calling invalidateOptionsMenu on every open and close makes the action bar menu rebuild
        // itself for the new drawer state.
        drawerToggle = new DrawerToggle(this, drawerLayout,
                drawerArrowDrawable, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        // The toggle has to be registered as the drawer listener so that drawer slides drive the
        // arrow, and syncState then matches the icon to the drawer's current state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The position of each entry is the case number in the switch below. Inserting or
        // reordering an entry therefore changes which action each row triggers.
        String[] data = {
                "停止动画(返回图标)", "停止动画(Home图标)", "开启动画", "改变图标颜色",
                "xml配置属性(上面的4个就不要管了)", "代码配置属性(普通)","加载进度",
                "Gif", "JPEG渐进式加载","listview","gridview","清除缓存"

        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, data);

        navDrawerList.setAdapter(adapter);
        navDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cases 0 and 1 turn off animation and pin the arrow's progress at 1.0 (the arrow)
                // or 0.0 (the home icon). Case 2 turns animation back on and calls syncState so
                // the icon snaps to the drawer's real state.
                switch (position) {
                    case 0:
                        drawerToggle.setAnimateEnabled(false);
                        drawerArrowDrawable.setProgress(1.0f);
                        break;
                    case 1:
                        drawerToggle.setAnimateEnabled(false);
                        drawerArrowDrawable.setProgress(0.0f);
                        break;
                    case 2:
                        drawerToggle.setAnimateEnabled(true);
                        drawerToggle.syncState();
                        break;
                    case 3:
                        // The flag is flipped before setColor, and syncState then redraws the
                        // icon. Repeated taps alternate between the two color resources.
                        if (useSecondColor) {
                            useSecondColor = false;
                            drawerArrowDrawable.setColor(R.color.ldrawer_color);
                        } else {
                            useSecondColor = true;
                            drawerArrowDrawable.setColor(R.color.drawer_arrow_second_color);
                        }
                        drawerToggle.syncState();
                        break;
                    case 4:
                        startActivity(new Intent(MainActivity.this, XmlConfigActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(MainActivity.this, CodeConfigActivity.class));
                       break;
                    case 6:
                        startActivity(new Intent(MainActivity.this, LoadListenerActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(MainActivity.this,GifActivity.class));
                        break;

                    case 8:
                        startActivity(new Intent(MainActivity.this, JPEGProgressiveActivity.class));
                        break;
                    case 9:
                        startActivity(new Intent(MainActivity.this, ListViewActivity.class));
                        break;

                    case 10:
                        startActivity(new Intent(MainActivity.this, GridViewActivity.class));
                        break;

                    case 11:
                        // Clears the caches through the shared loader and then shows a toast to
                        // confirm.
                        frescoLoader.clearAllCaches();
                        Toast.makeText(MainActivity.this,"清除缓存成功",Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        SimpleDraweeView draweeView = (SimpleDraweeView) findView(R.id.my_image_view);

        // Loads the image with drawables for loading, error and retry. The listener below receives
        // the results of the request.
        frescoLoader.display(draweeView, "http://att.3dmgame.com/att/forum/201211/17/002332bm7dsgbbjmzgbmbu.jpg",R.drawable.loading,R.drawable.error,R.drawable.retry, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    ImageInfo imageInfo,
                    Animatable animatable) {
                // Check the imageInfo to determine width / height of the image
                if(imageInfo != null) {
                    // Logs the final width, height, quality value and the good-enough and
                    // full-quality flags.
                    QualityInfo qualityInfo = imageInfo.getQualityInfo();
                    Log.d("test", String.format(
                            "加载完成  尺寸 %d x %d 质量 %d, good enough: %s, full quality: %s",
                            imageInfo.getWidth(),
                            imageInfo.getHeight(),
                            qualityInfo.getQuality(),
                            qualityInfo.isOfGoodEnoughQuality(),
                            qualityInfo.isOfFullQuality()));
                }

            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                // Fires for each partial image that arrives before the final one, for example
                // during progressive loading.
                Log.d("test", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // Only the request id is logged here.
                Log.e("test", String.format("Error loading %s", id));
            }
        },null,false);
    }

    @Override
    public int layout() {
        return R.layout.activity_main;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new configuration is passed on to the toggle so its icon stays correct after
        // something like a rotation.
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button opens the drawer when it is closed and closes it when it is open.
        if (item.getItemId() == android.R.id.home) {

            if (drawerLayout.isDrawerOpen(navDrawerList)) {
                drawerLayout.closeDrawer(navDrawerList);

            } else {
                drawerLayout.openDrawer(navDrawerList);
            }

        }
        // Returns true for every item, so each menu selection counts as handled here.
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing again after onPostCreate matches the icon to a drawer state that may have been
        // restored from savedInstanceState.
        drawerToggle.syncState();
    }
}
