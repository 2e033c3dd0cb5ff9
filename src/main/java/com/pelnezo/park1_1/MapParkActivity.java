/*
 * Shows a parking map in a WebView and drives it through the ParkLocationBussiness singleton.
 * onCreate reads the "carInfo" extra and binds the bottom panel in initParkView. initView then
 * hands the WebView, the arrow image and the header callbacks to the singleton and starts a car
 * search with that string. The singleton reports page titles back; these set the header text and
 * show or hide the title bar. Lifecycle events and activity results are passed on to the same
 * singleton, and both back paths follow one rule for stepping through WebView history.
 */
package com.pelnezo.park1_1;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.application.Config;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.bussiness.ParkLocationBussiness;
import com.hikvision.master.util.Logger;

public class MapParkActivity extends BaseActivity implements View.OnClickListener {

    private TextView head_title;
    private LinearLayout park_all_title_ll;
    /**
     * Toggle arrow: tapping it slides the bottom panel, and it moves along with the panel.
     */
    private ImageView park_bottom_title_rl;
    /**
     * Bottom info panel. Its visibility is what decides, in onClick, whether the next tap hides or
     * shows it.
     */
    private RelativeLayout park_all_bottom_title_rl;

    private TextView car_numbers_tv;//车牌号，停泊点，缴费金额
    private TextView car_location_tv;

    //地图展示
    private WebView mWebView;

    //缴费表示
    private static final String SUB_URL_PAY = "app_pay.html";


    /**
     * Raw string from the launching intent, passed unchanged to searchCar; it is null when the
     * extra is absent.
     */
    private String carInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_park);
        carInfo = getIntent().getStringExtra("carInfo");

        // Must run before initView, which writes to car_numbers_tv and car_location_tv and whose
        // title listener toggles park_all_title_ll; all three are bound here.
        initParkView();
        initView();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.wv_park_map);

        ImageView head_back = (ImageView) findViewById(R.id.activity_head_back);
        head_title = (TextView) findViewById(R.id.activity_head_title);
        head_back.setOnClickListener(this);

        ImageView park_bottom_title_img = (ImageView) findViewById(R.id.park_center_title_imag_ll);

        // init is given the map WebView and the centre arrow image; the two IOnLoadPage callbacks
        // switch the header between the find-car and finding titles.
        ParkLocationBussiness.getIns().init(this,mWebView, park_bottom_title_img, new IOnLoadPage() {
            @Override
            public void onFindCarTitle() {
                head_title.setText(getResources().getString(R.string.title_find_car));
            }

            @Override
            public void onCheckRouterTitle() {
                head_title.setText(getResources().getString(R.string.title_finding));
            }
        });
        // A title of "about:blank", in any case, sets the activity title through setTitle and
        // leaves head_title unchanged; any other title is shown in head_title.
        ParkLocationBussiness.getIns().setOnTitleChangedListener(new ParkLocationBussiness.OnTitleChangedListener() {
            @Override
            public void onTitleChanged(String title) {
                Logger.i("--------------", "--------------" + title);
                if ("about:blank".equalsIgnoreCase(title)) {
                    setTitle(R.string.park_title);
                } else {
                    head_title.setText(title);
                }
                // The title bar stays visible only while the title matches one of the two route
                // strings. For example, a page titled with the find-car string keeps it shown, and
                // any other page title hides it.
                if (!title.equals(getResources().getString(R.string.title_find_car))
                        && !title.equals(getResources().getString(R.string.title_finding))) {
                    park_all_title_ll.setVisibility(View.GONE);
                } else {
                    park_all_title_ll.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs after both listeners are registered, so title callbacks caused by the search reach
        // the header.
        ParkLocationBussiness.getIns().searchCar(carInfo);
        ParkLocationBussiness.getIns().displayImage(Config.getIns().getImagePath());
        car_numbers_tv.setText(Config.getIns().getPlateNo());
        // The location line is the space number from Config followed by the "nearby" string, e.g.
        // "B12" plus that text.
        car_location_tv.setText(Config.getIns().getSpaceNo() + getResources().getString(R.string.nearby));

    }


    private void initParkView() {
        park_all_title_ll = (LinearLayout) findViewById(R.id.park_all_title_ll);
        park_bottom_title_rl = (ImageView) findViewById(R.id.park_bottom_title_rl);
        park_all_bottom_title_rl = (RelativeLayout) findViewById(R.id.park_all_bottom_title_rl);

        TextView payCar = (TextView) findViewById(R.id.payCar);
        LinearLayout currentLocation = (LinearLayout) findViewById(R.id.current_location_ll);

        payCar.setOnClickListener(this);
        currentLocation.setOnClickListener(this);
        park_bottom_title_rl.setOnClickListener(this);

        car_numbers_tv = (TextView) findViewById(R.id.car_numbers_tv);
        car_location_tv = (TextView) findViewById(R.id.car_location_tv);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so the singleton can handle results from activities it started with this
        // activity as context.
        ParkLocationBussiness.getIns().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.park_bottom_title_rl) {
            if (park_all_bottom_title_rl.getVisibility() == View.VISIBLE) {
                treeViewAnimator(false);
            } else {
                treeViewAnimator(true);
            }
        } else if (id == R.id.payCar) {
            ParkLocationBussiness.getIns().payCar();
        } else if (id == R.id.current_location_ll) {
            // Opens the scanner with CODE_SCAN_KEY 1, which the scanner passes on as the scan
            // condition to scanCodeSuccess.
            Intent intent = new Intent(MapParkActivity.this, ParkQrcodeScanActivity.class);
            intent.putExtra("CODE_SCAN_KEY", 1);
            startActivity(intent);
        } else if (id == R.id.activity_head_back) {
            // With WebView history, a pay page goes back one step, a URL containing
            // "qrcodeSyscode" closes the activity, and any other URL goes back. With no history
            // the activity closes.
            if (mWebView.canGoBack()) {
                if (mWebView.getUrl().contains(SUB_URL_PAY))
                    mWebView.goBack();
                else if (mWebView.getUrl().contains("qrcodeSyscode")) {
                    finish();
                } else
                    mWebView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * Slides the panel and the arrow together over 200 ms, starting from their current
     * translationY. Showing animates both to 0; hiding animates both to minus the panel height, so
     * a 300 px panel ends at -300 and sits fully above its laid-out position.
     */
    private void treeViewAnimator(boolean isShow) {
        float cur_TranslationY = park_all_bottom_title_rl.getTranslationY();
        float cur_TranslationImage = park_bottom_title_rl.getTranslationY();
        if (isShow) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(park_all_bottom_title_rl, "translationY", cur_TranslationY, 0);

            anim1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible as the slide starts so the panel can be seen while it moves
                    // into place.
                    park_all_bottom_title_rl.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    park_all_bottom_title_rl.setVisibility(View.VISIBLE);
                    park_bottom_title_rl.setImageResource(R.drawable.arrow_downs);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(park_bottom_title_rl, "translationY", cur_TranslationImage, 0);

            anim2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    park_all_bottom_title_rl.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    park_bottom_title_rl.setImageResource(R.drawable.arrow_ups);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            AnimatorSet set = new AnimatorSet();
            set.play(anim1).with(anim2);
            set.setDuration(200);
            set.start();

        } else {
            // The height is read each time the panel is hidden. Because the panel is only set
            // INVISIBLE and never GONE, it keeps its layout size.
            float d = park_all_bottom_title_rl.getHeight();
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(park_all_bottom_title_rl, "translationY", cur_TranslationY, -d);

            anim1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE rather than GONE keeps the panel laid out, so the onClick
                    // visibility check and the next height read still work.
                    park_all_bottom_title_rl.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(park_bottom_title_rl, "translationY", cur_TranslationY, -d);

            anim2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    park_bottom_title_rl.setImageResource(R.drawable.arrow_downs);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            AnimatorSet set = new AnimatorSet();
            set.play(anim1).with(anim2);
            set.setDuration(200);
            set.start();

        }

    }

    @Override
    public void onBackPressed() {
        // Same history rule as the header back arrow in onClick.
        if (mWebView.canGoBack()) {
            if (mWebView.getUrl().contains(SUB_URL_PAY))
                mWebView.goBack();
            else if (mWebView.getUrl().contains("qrcodeSyscode")) {
                finish();
            } else
                mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The singleton receives resume, pause and destroy in step with this activity.
        ParkLocationBussiness.getIns().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ParkLocationBussiness.getIns().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ParkLocationBussiness.getIns().onDestory();
    }
}
