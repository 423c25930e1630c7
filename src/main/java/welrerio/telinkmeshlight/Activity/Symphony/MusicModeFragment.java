/*
 * Drives the music-mode tab for a mesh light. Two looping picture carousels choose a pattern:
 * banner1 in colour mode and banner2 in image mode. Seek bars set the hues, brightness and
 * sensitivity, and buttons choose looping, the microphone source and the play state. After the
 * first layout the carousels are built, and the light's stored state is fetched in the background
 * and applied to the controls; isReady lets commands out only 500 ms after that fetch ends. User
 * changes go through sendColorCommand, which sends the whole setting 300 ms later, while
 * phone-microphone levels from the bound RecordService go through sendAudioLevel; the shared
 * isSending flag keeps the two from sending at the same moment.
 */
package welrerio.telinkmeshlight.Activity.Symphony;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welrerio.telinkmeshlight.R;

import color.ColorMath;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Activity.Symphony.view.AutoFilingRecyclerView.AutoFilingRecyclerView;
import welrerio.telinkmeshlight.Activity.Symphony.view.AutoFilingRecyclerView.BannerAdapter;
import welrerio.telinkmeshlight.Activity.Symphony.view.AutoFilingRecyclerView.BannerItem;
import welrerio.telinkmeshlight.Activity.Symphony.view.AutoFilingRecyclerView.CarouselHelper;
import welrerio.telinkmeshlight.BaseTabFragment;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.COMM.status.ConfigState;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Record.RecordService;
import welrerio.telinkmeshlight.net.util.RxSchedulers;

public class MusicModeFragment extends BaseTabFragment {

    /**
     * Request code given to requestPermissions; onRequestPermissionsResult binds the recorder only
     * for a result carrying this code.
     */
    private final int AUDIO_REQUEST = 110;

    @BindView(R.id.banner1)
    AutoFilingRecyclerView banner1;
    @BindView(R.id.banner2)
    AutoFilingRecyclerView banner2;
    @BindView(R.id.iv_app_mic)
    ImageView iv_app_mic;
    @BindView(R.id.tv_app_mic)
    TextView tv_app_mic;
    @BindView(R.id.iv_device_mic)
    ImageView iv_device_mic;
    @BindView(R.id.tv_device_mic)
    TextView tv_device_mic;
    @BindView(R.id.btn_mode1)
    Button btn_mode1;
    @BindView(R.id.btn_mode2)
    Button btn_mode2;
    @BindView(R.id.rl_color)
    RelativeLayout rl_color;
    @BindView(R.id.rl_light)
    RelativeLayout rl_light;
    @BindView(R.id.rl_sensitive)
    RelativeLayout rl_sensitive;
    @BindView(R.id.ll_1)
    LinearLayout ll_1;
    @BindView(R.id.ll_2)
    LinearLayout ll_2;
    @BindView(R.id.sb_color)
    SeekBar sb_color;
    @BindView(R.id.sb_col)
    SeekBar sb_col;
    @BindView(R.id.sb_point)
    SeekBar sb_point;
    @BindView(R.id.sb_light)
    SeekBar sb_light;
    @BindView(R.id.sb_light_2)
    SeekBar sb_light_2;
    @BindView(R.id.sb_sensitive)
    SeekBar sb_sensitive;
    @BindView(R.id.sb_sensitive_2)
    SeekBar sb_sensitive_2;
    @BindView(R.id.iv_point)
    ImageView iv_point;
    @BindView(R.id.iv_col)
    ImageView iv_col;
    @BindView(R.id.iv_bright)
    ImageView iv_bright;
    @BindView(R.id.iv_sensitive)
    ImageView iv_sensitive;
    @BindView(R.id.fl_1)
    FrameLayout fl_1;
    @BindView(R.id.fl_2)
    FrameLayout fl_2;
    @BindView(R.id.iv_top)
    ImageView iv_top;
    @BindView(R.id.iv_play)
    ImageView iv_play;

    /**
     * 适配器
     */
    private BannerAdapter banner1Adapter;
    /**
     * Adapters built in setupBanners; the point and col hue listeners tint through both of them,
     * so those listeners assume setupBanners has already run.
     */
    private BannerAdapter banner2Adapter;

    /**
     * Carousel helpers created in setupBanners; topClick, switchMode (when looping) and
     * applyDeviceState call them, so those paths depend on setupBanners having run first.
     */
    private CarouselHelper banner1Filer = null;
    private CarouselHelper banner2Filer = null;
    /**
     * 图片数据源
     */
    private ArrayList<BannerItem> banner1Items = new ArrayList<>();
    /**
     * Item lists are filled in setupBanners with indexes from 1, so an item's index minus 1 is its
     * list position.
     */
    private ArrayList<BannerItem> banner2Items = new ArrayList<>();

    /**
     * True in image mode (banner2 shown) and false in colour mode; it selects which position,
     * colours and sensitivity bar sendColorCommand uses.
     */
    private boolean banner2Selected = false;      //模式标识

    private boolean isPlaying = false;    //音轨是否播放

    private boolean isAppMic = true;      //是否App自带麦克风

    private boolean isLoop = false;       //图案是否轮播

    private boolean isPointMode = true;   //单点模式

    /**
     * Holds the 1-based index of the selected item once a page change or the device state sets it;
     * until then it keeps the carousel start value 300000, which the size guards and selectedItem
     * handle separately.
     */
    private int banner1Position = 0;      //当前图片位置

    private int banner2Position = 0;

    /**
     * Hues are kept as full-saturation ARGB colours, and the brightness fields as percentages
     * 0–100; brightness is applied only when a command is built.
     */
    private int pointHue = Color.RED;      //单点颜色

    private int colHue = Color.RED;       //色彩颜色

    private int colorHue = Color.RED;     //彩音颜色

    private int pointBrightness = 100;    //单点亮度

    private int colBrightness = 100;      //色彩亮度

    private RecordService.RecordBinder recordBinder;

    private SyncRequestClient commander;

    public static MusicModeFragment newInstance() {
        return new MusicModeFragment();
    }

    private Unbinder unbinder;
    private Disposable disposable;
    private RecordServiceConnection serviceConnection;

    /**
     * 状态获取标识
     */
    private boolean isReady = false;

    /**
     * 延迟发送标识
     */
    private boolean isSending = false;

    /**
     * Clears isSending. It is posted 100 ms after each audio or colour send, so the next audio
     * level may go out.
     */
    private Runnable sendRunnable = () -> isSending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_music_mode, container, false);//关联布局文件
        // Banner width is 93% of the screen and height keeps a 1004:574 ratio; on a 1080 px
        // screen, 0.93 × 1080 = 1004.4 truncates to 1004, which gives a height of 574.
        int bannerWidth = (int) (0.93f * getTabActivity().getResources().getDisplayMetrics().widthPixels);
        int bannerHeight = (int) (((float) bannerWidth * 574) / (float) 1004);
        unbinder = ButterKnife.bind(this, v);

        // The flags are reset because the fragment object can outlive its view. isLoop must be
        // false before setupControls, because switchMode touches the carousel helpers when looping
        // and they do not exist yet.
        isReady = false;
        isPlaying = false;
        banner2Selected = false;
        isAppMic = true;
        isLoop = false;
        isSending = false;

        ViewGroup.LayoutParams params = banner1.getLayoutParams();
        params.height = bannerHeight;
        banner1.setLayoutParams(params);

        params = banner2.getLayoutParams();
        params.height = bannerHeight;
        banner2.setLayoutParams(params);

        // setupControls runs while isReady is false, so its switchMode and setMicSource calls
        // change only the UI and send nothing.
        setupControls();

        return v;
    }

    /**
     * 数据流来源
     */
    private RecordService.SpectrumCallback audioListener = (count, level, data) -> {
        // The recorder level is mapped from the 0..1 range onto 0..150 and then truncated, so a
        // level of 0.5 becomes 75.
        float music = ColorMath.mapRange(0, 1, 0, 150f, level);
        Log.e("music", "music = " + music);
        sendAudioLevel((int) music);
    };

    /**
     * 服务链接
     */
    class RecordServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is ignored, which leaves recordBinder unset; the sensitivity listeners
            // then skip setting the gain.
            if (service != null) {
                recordBinder = (RecordService.RecordBinder) service;

                if (audioListener != null) {
                    recordBinder.setCallback(audioListener);
                }

                // The current colour-mode sensitivity bar becomes the recorder gain as soon as the
                // binder arrives.
                recordBinder.setGain(sb_sensitive.getProgress());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private void bindRecordService() {
        // One connection object is reused, so close() can unbind the same instance. After close()
        // nulls it, the next bind creates a fresh one, and BIND_AUTO_CREATE starts the service if
        // needed.
        Intent service = new Intent(activity, RecordService.class);
        if (serviceConnection == null) {
            serviceConnection = new RecordServiceConnection();
        }
        getTabActivity().bindService(service, serviceConnection, Service.BIND_AUTO_CREATE);
    }

    /**
     * 检查录音权限
     */
    @TargetApi(23)
    private void checkAudioPermission() {
        // Below API 23 the permission is granted at install, so binding goes ahead directly. From
        // 23 on, a missing grant triggers a request and binding waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] perms = {Manifest.permission.RECORD_AUDIO};
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(perms, AUDIO_REQUEST);
            } else {
                bindRecordService();
            }
        } else {
            bindRecordService();
        }
    }

    /**
     * 让灯主动上报状态
     */
    private void startDataStream() {

        // The loading indicator stays up until the state query below ends, whether it completes or
        // fails.
        activity.showLoading("");

        // Runs the two blocking client calls through RxSchedulers. A state is emitted only when
        // getSettings reports channel 98; otherwise the stream completes without touching the
        // controls.
        disposable = RxSchedulers.applySchedulers(Observable.create(emitter -> {

            int ret = commander.getSettings(getTabActivity().controlAddress,
                    getTabActivity().getDeviceType()).getChannel();

            if (ret == 98) {
                ConfigState state = commander.getDeviceInfo(getTabActivity().controlAddress,
                        getTabActivity().getDeviceType());

                emitter.onNext(state);
            }

            emitter.onComplete();
        }))
                .subscribe(state ->
                        this.applyDeviceState((ConfigState) state), t -> {
                    // On failure as on completion, loading is dismissed and isReady becomes true
                    // 500 ms later, so control changes made while applying the state are never
                    // echoed back to the light.
                    getTabActivity().dismissLoading();
                    WelrerioLightApplication.getMainHandler().postDelayed((() -> {
                        isReady = true;
                    }), 500);
                }, () -> {
                    // Same delayed release of isReady as in the error path; sends made before it
                    // are simply dropped.
                    WelrerioLightApplication.getMainHandler().postDelayed((() -> {
                        isReady = true;
                    }), 500);
                    getTabActivity().dismissLoading();
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The client must exist before the layout callback below calls startDataStream.
        commander = new SyncRequestClient();

        // Runs once after the first layout; the listener removes itself first, so later layout
        // passes neither rebuild the carousels nor query the light again. The banners are built
        // before the query because applyDeviceState drives their helpers.
        banner1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                banner1.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                setupBanners();

                startDataStream();
            }
        });
    }

    /**
     * 设置图片
     */
    private void setupBanners() {

        // Clearing first keeps the lists at 8 and 16 items if this runs again; the modulo maths
        // below depends on those sizes.
        banner1Items.clear();
        int i = 1;
        banner1Items.add(new BannerItem(i++, R.drawable.banner_1_1, R.drawable.banner_1_2, false, false, 1));
        banner1Items.add(new BannerItem(i++, R.drawable.banner_2_1, R.drawable.banner_2_2, false, false, 1));
        banner1Items.add(new BannerItem(i++, R.drawable.banner_3_1, R.drawable.banner_3_2, false, false, 1));
        banner1Items.add(new BannerItem(i++, R.drawable.banner_4_1, R.drawable.banner_4_2, false, false, 1));
        banner1Items.add(new BannerItem(i++, R.drawable.banner_7_1, R.drawable.banner_7_2, true, false, 1));
        banner1Items.add(new BannerItem(i++, R.drawable.banner_8_1, R.drawable.banner_8_2, true, false, 1));
        banner1Items.add(new BannerItem(i++, R.drawable.banner_9_1, R.drawable.banner_9_2, false, false, 1));
        banner1Items.add(new BannerItem(i++, R.drawable.banner_10_1, R.drawable.banner_10_2, true, false, 1));
        LinearLayoutManager Management = new LinearLayoutManager(getTabActivity(), LinearLayoutManager.HORIZONTAL, false);
        banner1.setLayoutManager(Management);
        banner1Adapter = new BannerAdapter(banner1Items);
        banner1.setAdapter(banner1Adapter);
        banner1Filer = new CarouselHelper();
        // The page listener and selectedItem reduce this start value with modulo: 300000 % 8 = 0
        // stands for the first item. banner1Position keeps the raw value until a page change.
        banner1Filer.setInitialPosition(300000);
        banner1Position = 300000;
        banner1Filer.attach(banner1);

        banner2Items.clear();
        i = 1;
        banner2Items.add(new BannerItem(i++, R.drawable.banner1_a7, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner2_a7, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner3, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner4, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner5, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner6, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner7, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner8, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner9, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner10, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner11, true));
        banner2Items.add(new BannerItem(i++, R.drawable.banner12, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner13, false));
        banner2Items.add(new BannerItem(i++, R.drawable.banner14, true));
        banner2Items.add(new BannerItem(i++, R.drawable.banner15, true));
        banner2Items.add(new BannerItem(i++, R.drawable.banner16, false));
        LinearLayoutManager Management2 = new LinearLayoutManager(getTabActivity(), LinearLayoutManager.HORIZONTAL, false);
        banner2.setLayoutManager(Management2);
        banner2Adapter = new BannerAdapter(banner2Items);
        banner2.setAdapter(banner2Adapter);
        banner2Filer = new CarouselHelper();
        // 1300000 % 16 = 0, so banner2 likewise stands on its first item until a page change.
        banner2Filer.setInitialPosition(1300000);
        banner2Position = 1300000;
        banner2Filer.attach(banner2);

        // Each page change reduces the adapter index by the list size; for example, index 300010 %
        // 8 = 2 is the third item, with index 3. The hue bar is enabled per item, the current hues
        // are reapplied so the new picture keeps them, and the setting is sent.
        banner1.setOnPageChangeListener(index -> {
            BannerItem bannerItem = banner1Items.get(index % banner1Items.size());
            banner1Adapter.setSelectedItem(bannerItem);
            banner1Position = bannerItem.index;
            setSeekBarEnabled(sb_col, bannerItem.tintEnabled);
            banner1Items.get(banner1Position - 1).setSecondaryColorFilter(pointHue);  //切换图片后不丢失颜色
            banner1Items.get(banner1Position - 1).setPrimaryColorFilter(colHue);
            sendColorCommand();
        });
        banner2.setOnPageChangeListener(index -> {
            BannerItem bannerItem = banner2Items.get(index % banner2Items.size());
            banner2Adapter.setSelectedItem(bannerItem);
            banner2Position = bannerItem.index;
            setSeekBarEnabled(sb_color, bannerItem.tintEnabled);
            banner2Items.get(banner2Position - 1).setPrimaryColorFilter(colorHue);
            sendColorCommand();
        });
    }

    /**
     * 发送音轨
     */
    private void sendAudioLevel(int value) {
        // Audio levels are dropped until the device state has been applied.
        if (!isReady)
            return;

        // Throttle: one level goes out, then the flag stays set until sendRunnable runs 100 ms
        // later, and levels arriving in between are discarded. sendColorCommand also holds the
        // flag while a setting send is pending.
        if (!isSending) {
            isSending = true;

            if (getTabActivity() != null)
                getTabActivity().sendIntCommand(value);

            WelrerioLightApplication.getMainHandler().postDelayed(sendRunnable, 100);
        }
    }

    /**
     * 设置
     */
    private void setupControls() {

        btn_mode1.setSelected(true);
        btn_mode2.setSelected(false);

        // Sensitivity is restored from preferences (default 100), which onPause saves, and both
        // sensitivity bars start equal.
        int pos = PrefsManager.getInstance().getInt("MusicModeSensitivity", 100);

        sb_sensitive.setProgress(pos);
        sb_sensitive_2.setProgress(pos);

        // These calls leave colour mode and the device microphone selected; nothing is sent
        // because isReady is still false.
        switchMode(false);    //模式切换  second: false:色彩模式  true: 图案模式
        setMicSource(false);  //麦克风切换  second: false:设备麦克风 true:App自带麦克风

        // Every bar listener acts only in onStopTrackingTouch. Programmatic setProgress calls, as
        // in applyDeviceState, point and col, therefore never send.
        sb_point.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is reversed into a hue: progress 0 gives hue 359 and progress 359
                // gives hue 0.
                pointHue = ColorMath.hsvToColor(359 - seekBar.getProgress(), 1, 1);
                // The guard skips the item update while banner1Position still holds 300000; the
                // adapter-wide tint below still applies.
                if (banner1Position - 1 < banner1Items.size())
                    banner1Items.get(banner1Position - 1).setSecondaryColorFilter(pointHue);
                banner1Adapter.setSecondaryTint(pointHue);      //单点颜色统一
                banner2Adapter.setSecondaryTint(pointHue);
                sendColorCommand();
            }
        });

        sb_col.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                colHue = ColorMath.hsvToColor(359 - seekBar.getProgress(), 1, 1);
                if (banner1Position - 1 < banner1Items.size())
                    banner1Items.get(banner1Position - 1).setPrimaryColorFilter(colHue);
                banner1Adapter.setPrimaryTint(colHue);     //色彩颜色统一
                banner2Adapter.setPrimaryTint(colHue);
                sendColorCommand();
            }
        });

        sb_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The image-mode hue tints only the selected banner2 item; sendColorCommand sends
                // it as both colours.
                colorHue = ColorMath.hsvToColor(359 - seekBar.getProgress(), 1, 1);
                if (banner2Position - 1 < banner2Items.size())
                    banner2Items.get(banner2Position - 1).setPrimaryColorFilter(colorHue);
                sendColorCommand();
            }
        });

        sb_sensitive.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {   //色彩模式灵敏度
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Acts only in colour mode. It sets the recorder gain when bound and mirrors the
                // value to sb_sensitive_2, so both modes share one sensitivity.
                if (!banner2Selected) {  //图案模式禁止设置
                    if (recordBinder != null) recordBinder.setGain(seekBar.getProgress());
                    sendColorCommand();
                    sb_sensitive_2.setProgress(seekBar.getProgress());
                }
            }
        });

        sb_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {       //色彩模式亮度
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!banner2Selected) {
                    // In colour mode the single brightness bar serves whichever hue target point
                    // or col selected. colBrightness is shared with image mode, so it is mirrored
                    // to sb_light_2.
                    if (isPointMode)
                        pointBrightness = seekBar.getProgress();
                    else {
                        colBrightness = seekBar.getProgress();
                        sb_light_2.setProgress(seekBar.getProgress());
                    }
                    sendColorCommand();
                }
            }
        });

        sb_light_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {      //图案模式亮度
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Image-mode brightness writes the same colBrightness as colour mode's col target
                // and is mirrored back to sb_light.
                if (banner2Selected) {
                    colBrightness = seekBar.getProgress();
                    sb_light.setProgress(seekBar.getProgress());
                    sendColorCommand();
                }
            }
        });

        sb_sensitive_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {   //图案模式灵敏度
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (banner2Selected) {  //色彩模式禁止设置
                    if (recordBinder != null) recordBinder.setGain(seekBar.getProgress());
                    sendColorCommand();
                    sb_sensitive.setProgress(seekBar.getProgress());
                }
            }
        });
    }

    @OnClick(R.id.btn_mode1)
    void mode1() {
        switchMode(false);
        sendColorCommand();
    }

    @OnClick(R.id.btn_mode2)
    void mode2() {
        switchMode(true);
        sendColorCommand();
    }

    @OnClick(R.id.topClick)
    void topClick() {
        // setLoopMode updates the icon and hue bars and sends first; only the visible carousel's
        // auto-scroll is then resumed or stopped.
        setLoopMode(!isLoop);

        if (isLoop) {
            if (banner2Selected)
                banner2Filer.resumeAutoFiling();
            else
                banner1Filer.resumeAutoFiling();
        } else {
            if (banner2Selected)
                banner2Filer.stopAutoFiling();
            else
                banner1Filer.stopAutoFiling();
        }
    }

    @OnClick(R.id.iv_point)
    void point() {
        // Shows the point hue bar and loads pointBrightness into the shared brightness bar; no
        // send happens until the user moves a bar.
        iv_point.setImageResource(R.drawable.cloose2);
        iv_col.setImageResource(R.drawable.cloose1);
        sb_point.setVisibility(View.VISIBLE);
        sb_col.setVisibility(View.GONE);
        isPointMode = true;
        sb_light.setProgress(pointBrightness);
    }
    @OnClick(R.id.iv_col)
    void col() {
        // Shows the col hue bar and loads colBrightness, so the brightness bar then edits the col
        // target.
        iv_col.setImageResource(R.drawable.cloose2);
        iv_point.setImageResource(R.drawable.cloose1);
        sb_col.setVisibility(View.VISIBLE);
        sb_point.setVisibility(View.GONE);
        isPointMode = false;
        sb_light.setProgress(colBrightness);
    }
    @OnClick(R.id.iv_bright)
    void bright() {
        // Swaps the shared slot between the brightness bar and the sensitivity bar; only the icons
        // and visibility change.
        iv_bright.setImageResource(R.drawable.cloose2);
        iv_sensitive.setImageResource(R.drawable.cloose1);
        sb_light.setVisibility(View.VISIBLE);
        sb_sensitive.setVisibility(View.GONE);
    }
    @OnClick(R.id.iv_sensitive)
    void sensitive() {
        iv_sensitive.setImageResource(R.drawable.cloose2);
        iv_bright.setImageResource(R.drawable.cloose1);
        sb_sensitive.setVisibility(View.VISIBLE);
        sb_light.setVisibility(View.GONE);
    }
    @OnClick(R.id.iv_app_mic)
    void appMic() {
        setMicSource(true);
    }
    @OnClick(R.id.iv_device_mic)
    void deviceMic() {
        setMicSource(false);
    }

    /**
     * 音轨模式选择
     */
    private void setMicSource(boolean isAppMic) {
        // While playing, the device microphone is signalled by the first flag of sendColorCommand,
        // and the phone recorder runs only for the app microphone, so the two never run together.
        this.isAppMic = isAppMic;

        iv_app_mic.setImageResource(isAppMic ?
                R.drawable.microphone_blue : R.drawable.microphone_grey);
        iv_device_mic.setImageResource(isAppMic ?
                R.drawable.microphone_grey : R.drawable.microphone_blue);

        // Selected text is the blue ARGB colour and unselected text is grey, matching the
        // microphone icons above.
        tv_app_mic.setTextColor(isAppMic ? 0xFF05CFF5 : 0xFF888888);
        tv_device_mic.setTextColor(isAppMic ? 0xFF888888 : 0xFF05CFF5);

        sendColorCommand();
        setRecordingEnabled(isAppMic && isPlaying);
    }
    private void setRecordingEnabled(boolean enable) {
        // Enabling only checks the permission; binding follows at once or after the permission
        // dialog.
        if (enable) {
            checkAudioPermission();
        } else {
            close();
        }
    }
    private void close() {
        // Clears the binder so gain changes stop reaching it. Nulling serviceConnection after
        // unbinding makes a repeated call do nothing and lets bindRecordService make a new
        // connection.
        if (recordBinder != null) recordBinder = null;
        if (getTabActivity() != null && serviceConnection != null) {
            getTabActivity().unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    private void setSeekBarEnabled(SeekBar seekBar, boolean enabled) {
        // Disabling also removes click and focus. The progress drawable is swapped for the normal
        // or grey shape, and the old drawable's bounds are copied onto the new one so it keeps its
        // place.
        seekBar.setEnabled(enabled);
        seekBar.setClickable(enabled);
        seekBar.setFocusable(enabled);
        Drawable progress = getTabActivity().getResources().getDrawable(enabled ? R.drawable.shape_seek_bar : R.drawable.shape_seek_bar_gray);
        Rect r = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(progress);
        seekBar.getProgressDrawable().setBounds(r);
    }

    /**
     * 音轨播放
     */
    @OnClick(R.id.iv_play)
    void play() {
        // applyDeviceState and setUserVisibleHint also call this toggle: a light reported as on
        // starts playback, and hiding the tab stops it.
        isPlaying = !isPlaying;
        iv_play.setImageResource(isPlaying ? R.drawable.play : R.drawable.stop);
        sendColorCommand();
        setRecordingEnabled(isAppMic && isPlaying);
    }

    /**
     * 切换模式
     *
     * @param isImageMode boolean: false:色彩模式  true: 图案模式
     */
    private void switchMode(boolean isImageMode) {
        // Image mode shows banner2 and its colour, brightness and sensitivity rows and hides the
        // colour-mode rows and frames; colour mode does the reverse. The hidden carousel is
        // INVISIBLE rather than GONE.
        banner2Selected = isImageMode;

        if (isImageMode) {
            rl_color.setVisibility(View.VISIBLE);
            rl_light.setVisibility(View.VISIBLE);
            rl_sensitive.setVisibility(View.VISIBLE);
            ll_1.setVisibility(View.GONE);
            ll_2.setVisibility(View.GONE);
            fl_1.setVisibility(View.GONE);
            fl_2.setVisibility(View.GONE);
            btn_mode1.setSelected(false);
            btn_mode2.setSelected(true);
            banner1.setVisibility(View.INVISIBLE);
            banner2.setVisibility(View.VISIBLE);
        } else {
            btn_mode1.setSelected(true);
            btn_mode2.setSelected(false);
            banner1.setVisibility(View.VISIBLE);
            banner2.setVisibility(View.INVISIBLE);
            rl_color.setVisibility(View.GONE);
            rl_light.setVisibility(View.GONE);
            rl_sensitive.setVisibility(View.GONE);
            ll_1.setVisibility(View.VISIBLE);
            ll_2.setVisibility(View.VISIBLE);
            fl_1.setVisibility(View.VISIBLE);
            fl_2.setVisibility(View.VISIBLE);
        }

        // Switching mode always ends looping on both carousels. During setupControls isLoop is
        // false, so the helpers, not yet created, are not touched.
        if (isLoop) {
            setLoopMode(false);
            banner2Filer.stopAutoFiling();
            banner1Filer.stopAutoFiling();
        }

        sendColorCommand();
    }

    /**
     * 图案轮播设置
     *
     * @param isLoop: false:禁止  true: 开启
     */
    private void setLoopMode(boolean isLoop) {
        this.isLoop = isLoop;
        iv_top.setImageResource(isLoop ? R.drawable.loop2 : R.drawable.loop1);

        // While looping, both hue bars are enabled. Otherwise each follows tintEnabled of its
        // selected item, read at position - 1, or wrapped while the start value is still set.
        setSeekBarEnabled(sb_col, !isLoop ? selectedItem(banner1Items, banner1Position).tintEnabled : true);
        setSeekBarEnabled(sb_color, !isLoop ? selectedItem(banner2Items, banner2Position).tintEnabled : true);

        sendColorCommand();
    }

    private BannerItem selectedItem(ArrayList<BannerItem> items, int position) {
        // With a 1-based index the first branch returns that item. With a start value such as
        // 1300000 it falls back to modulo: 1300000 % 16 = 0, the first item.
        return items.get(position - 1 < items.size() ? position - 1 : position % items.size());
    }

    private void applyDeviceState(ConfigState state) {
        // Runs once with the fetched state while isReady is false, so its mode, loop and play
        // changes send nothing back. Image mode is chosen when isPaused returns false.
        boolean isOn = state.isPowerOn();
        boolean isImgMode = !state.isPaused();

        int pattern = state.getMode();
        int colorPrimary = Color.rgb(state.getRed(), state.getGreen(), state.getBlue());
        // The secondary colour is built from the warm-white, cold-white and brightness fields
        // taken as red, green and blue; its hue and value feed the hue bars and colBrightness.
        int colorSecondary = Color.rgb(state.getWarmWhite(), state.getColdWhite(), state.getBrightness());
        int speed = state.getSpeed();

        switchMode(isImgMode);

        float[] hsv = new float[3];
        if (isImgMode) {//模式
            banner2Position = pattern;
            Color.colorToHSV(colorSecondary, hsv);        //彩音

            // The hue is stored as reversed progress and then derived back from it: hue 120 gives
            // progress 239, which gives 359 − 239 = 120, with the fraction truncated.
            sb_color.setProgress(359 - ((int) hsv[0]));
            colorHue = ColorMath.hsvToColor(359 - sb_color.getProgress(), 1, 1);

            // Brightness is the HSV value times 100, so a value of 0.5 gives 50.
            colBrightness = (int) (hsv[2] * 100);            //亮度
            sb_light_2.setProgress(colBrightness);

            // Pattern 63 means looping: the position resets to 1 and auto-scroll starts. Any other
            // pattern scrolls to its item; for example, pattern 5 becomes 1300004, and 1300004 %
            // 16 = 4 is the item with index 5.
            if (pattern == 63) {
                isLoop = true;
                banner2Position = 1;
                banner2Filer.resumeAutoFiling();
                iv_top.setImageResource(R.drawable.loop2);
            } else {
                isLoop = false;
                iv_top.setImageResource(R.drawable.loop1);
                banner2Filer.scrollToPosition(pattern + 1300000 - 1);
            }
        } else {
            banner1Position = pattern;
            // Colour mode fills both hue targets: col from the secondary colour and point from the
            // primary RGB. sb_light shows pointBrightness, as in the point view that isPointMode
            // starts in.
            Color.colorToHSV(colorSecondary, hsv);        //色彩

            sb_col.setProgress(359 - ((int) hsv[0]));
            colHue = ColorMath.hsvToColor(359 - sb_col.getProgress(), 1, 1);

            colBrightness = (int) (hsv[2] * 100);           //亮度

            Color.colorToHSV(colorPrimary, hsv);          //单点

            sb_point.setProgress(359 - ((int) hsv[0]));
            pointHue = ColorMath.hsvToColor(359 - sb_point.getProgress(), 1, 1);

            pointBrightness = (int) (hsv[2] * 100);            //亮度
            sb_light.setProgress(pointBrightness);

            if (pattern == 63) {
                isLoop = true;
                banner1Position = 1;
                banner1Filer.resumeAutoFiling();
                iv_top.setImageResource(R.drawable.loop2);
            } else {
                isLoop = false;
                iv_top.setImageResource(R.drawable.loop1);
                // For example, pattern 3 scrolls to 300002, and the page listener turns 300002 % 8
                // = 2 into the item with index 3.
                banner1Filer.scrollToPosition(pattern + 300000 - 1);
            }
        }

        // The reported speed becomes both sensitivity bars; the recorder gain is not changed here.
        sb_sensitive_2.setProgress(speed);
        sb_sensitive.setProgress(speed);

        // play() toggles, so this turns playback on only because onCreateView left isPlaying
        // false.
        if (isOn){
            play();
        }
    }

    /**
     * 发送颜色指令
     * 延迟发送
     */
    private void sendColorCommand() {
        // Sends are dropped until isReady, which keeps setup and applyDeviceState from sending.
        if (!isReady)
            return;

        // isSending holds audio levels back. The pending sendRunnable is cancelled so it cannot
        // clear the flag before this send runs.
        isSending = true;

        WelrerioLightApplication.getMainHandler().removeCallbacks(sendRunnable);
        // Each call posts its own send 300 ms later, using the state current at that moment. Each
        // hue is scaled by its brightness percentage; for example, 50 becomes a factor of 0.5.
        WelrerioLightApplication.getMainHandler().postDelayed(() -> {
            if (getTabActivity() != null) {
                int pointRGB = ColorMath.applyBrightness(pointHue, (float) pointBrightness / 100f);
                int colRGB = ColorMath.applyBrightness(colHue, (float) colBrightness / 100f);
                int colorRGB = ColorMath.applyBrightness(colorHue, (float) colBrightness / 100f);
                // The first flag is set only for the device microphone while playing. The pattern
                // is 0xFF while looping, else the active carousel's position. Image mode sends its
                // one hue twice, and colour mode sends the point colour then the col colour.
                // Sensitivity is read from the other mode's bar, which the listeners mirror.
                getTabActivity().sendFlagsCommand(!isAppMic && isPlaying, banner2Selected, isLoop ? 0xFF : banner2Selected ? banner2Position : banner1Position,
                        banner2Selected ? colorRGB : pointRGB, banner2Selected ? colorRGB : colRGB, (banner2Selected ? sb_sensitive : sb_sensitive_2).getProgress(), 100);
            }

            // Audio levels may resume 100 ms after this send.
            WelrerioLightApplication.getMainHandler().postDelayed(sendRunnable, 100);
        }, 300);
    }

    @Override
    public void onDestroy() {
        // Stops the state query if it is still running, so its callbacks do not reach the
        // destroyed fragment.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Binds only if the permission was granted and the app microphone with playback is still
        // selected, since either may have changed while the dialog was shown.
        if (requestCode == AUDIO_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isAppMic && isPlaying) {
            bindRecordService();
        }
    }

    @Override
    public void onDestroyView() {
        // Views are unbound and the recorder released together; a later onCreateView binds the
        // views again and resets the flags.
        unbinder.unbind();
        close();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers sb_sensitive being cleared by the unbind in onDestroyView;
        // setupControls reads the saved value back.
        if (sb_sensitive != null) {
            PrefsManager.getInstance().putInt("MusicModeSensitivity", sb_sensitive.getProgress());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // While this tab is shown, tab swiping and status refresh are turned off;
        // setUserVisibleHint turns them back on when the tab is hidden.
        if (userVisible) {
            getTabActivity().setPagerScrollEnabled(false);
            getTabActivity().setStatusRefreshEnabled(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("tab ", "music mode isVisibleToUser: " + isVisibleToUser + ", mIsCreate: " + viewCreated);
        // Leaving the tab while playing calls play() to stop, which also releases the recorder.
        // The activity settings are changed only once the view has been created.
        if (!isVisibleToUser && isPlaying) {
            play();
        }
        if (viewCreated) {
            getTabActivity().setStatusRefreshEnabled(!isVisibleToUser);
            getTabActivity().setPagerScrollEnabled(!isVisibleToUser);
        }
    }
}
