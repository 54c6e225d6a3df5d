/*
 * Shows device details gathered from three sources. Build fields, screen size and IMEI are set
 * directly in onCreate, memory and CPU figures come from a worker thread, and the GPU renderer and
 * vendor come from an OpenGL surface added to the layout. The worker and GL threads never touch
 * views: they post to mHandler, where what 0 carries a {renderer, vendor} array and what 1 only
 * signals that the string fields are filled. Battery level and temperature come from a receiver
 * registered in onCreate and removed in onDestroy. onCreate relies on initViewAndEvent having
 * already assigned the TextView fields.
 */
package com.fenbebex.boost.clean.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.CpuUtils;
import com.fenbebex.boost.clean.utils.DeviceUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceInfoActivity extends BaseFragmentActivity {


    private TextView cpu_Model;
    private TextView cores;
    private TextView manufacturer;
    private TextView gpumodel;
    private TextView clock_range;
    private TextView clock_Speed;
    private TextView battery_Level;
    private TextView temperature;
    private TextView imei;
    private TextView resolution;
    private TextView ram;
    private TextView internal_Storage;
    private TextView brand;
    private TextView model;
    private TextView androidVersion;
    private BatterReceiver batterReceiver;

    private TelephonyManager mTm;
    /**
     * These strings are written by getDevicesInfoThread before it sends message 1, and only that
     * handler case reads them.
     */
    private String memorySize;
    private String ram_size;
    private String cpuInfo;
    private String numCores;
    private String clockRange;
    private String clockSpeed;

    /**
     * Created with no Looper argument while the activity is constructed, so messages are handled
     * on the main thread, where setting text is allowed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Index 0 is GL_RENDERER and index 1 is GL_VENDOR, matching the array built in
                    // onSurfaceCreated.
                    Object[] gpuStrings = (Object[]) msg.obj;
                    gpumodel.setText(gpuStrings[0].toString());
                    manufacturer.setText(gpuStrings[1].toString());
                    break;
                case 1:

                    internal_Storage.setText(memorySize);
                    ram.setText(ram_size);
                    cpu_Model.setText(cpuInfo);
                    cores.setText(numCores);
                    clock_range.setText(clockRange);
                    clock_Speed.setText(clockSpeed);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        BannerUtils.setTitle(this, R.string.tools_device);
        // The surface is added only so that a GL context is created and onSurfaceCreated can read
        // the GPU strings; it draws nothing.
        DemoGLSurfaceView demoGlSv = new DemoGLSurfaceView(this);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        rootLayout.addView(demoGlSv);

        mTm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        brand.setText(android.os.Build.BRAND);
        model.setText(android.os.Build.MODEL);
        androidVersion.setText(android.os.Build.VERSION.RELEASE);

        /**
         * 获取屏幕分辨率
         */
        String screenSize = CpuUtils.screenWidthHeight(this);
        resolution.setText(screenSize);

        imei.setText(DeviceUtils.getImei(mContext));
        // Runs the slower CPU and memory lookups off the main thread; the results arrive later
        // through message 1.
        new getDevicesInfoThread().start();
        registerBroadcast();
    }

    @Override
    public void initViewAndEvent() {
        brand = (TextView) findViewById(R.id.brand);
        model = (TextView) findViewById(R.id.model);
        androidVersion = (TextView) findViewById(R.id.android);
        resolution = (TextView) findViewById(R.id.resolution);
        imei = (TextView) findViewById(R.id.imei);
        ram = (TextView) findViewById(R.id.ram);
        internal_Storage = (TextView) findViewById(R.id.internal_storage);
        cpu_Model = (TextView) findViewById(R.id.cpu_model);
        cores = (TextView) findViewById(R.id.cores);
        clock_range = (TextView) findViewById(R.id.colck_range);
        manufacturer = (TextView) findViewById(R.id.manufacturer);
        gpumodel = (TextView) findViewById(R.id.gpumodel);
        clock_Speed = (TextView) findViewById(R.id.clock_speed);
        battery_Level = (TextView) findViewById(R.id.battery_level);
        temperature = (TextView) findViewById(R.id.temperature);

    }

    private void registerBroadcast() {

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered, not only on the next change.
        IntentFilter batteryfilter = new IntentFilter();
        batteryfilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batterReceiver = new BatterReceiver();
        registerReceiver(batterReceiver, batteryfilter);
    }

    public class DemoGLSurfaceView extends GLSurfaceView {

        DemoRenderer mRenderer;

        public DemoGLSurfaceView(Context context) {
            super(context);
            /**
             * RGBA 各 8 位，无深度和模板缓冲
             */
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            mRenderer = new DemoRenderer();
            setRenderer(mRenderer);
        }
    }


    /**
     * 读取 GPU 型号和厂商的渲染器
     */
    public class DemoRenderer implements GLSurfaceView.Renderer {
        /**
         * Called on the GL thread, so the strings are sent through mHandler rather than set on the
         * TextViews here.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            System.out.println("GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
            Message msg = new Message();
            msg.what = 0;
            msg.obj = new Object[] { gl.glGetString(GL10.GL_RENDERER), gl.glGetString(GL10.GL_VENDOR) };
            mHandler.sendMessage(msg);
        }

        public void onDrawFrame(GL10 gl) {
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }
    }


    class BatterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If an extra is missing, both values default to 0 and show as "0%" and "0℃".
            int temp = intent.getIntExtra("temperature", 0);
            int level = intent.getIntExtra("level", 0);
            battery_Level.setText(level + "%");

            // The temperature extra is in tenths of a degree Celsius. Integer division truncates,
            // so 356 becomes 35.
            int celsius = temp / 10;

            temperature.setText(celsius + "℃");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in onCreate.
        unregisterReceiver(batterReceiver);
    }

    class getDevicesInfoThread extends Thread {
        @Override
        public void run() {
            super.run();
            memorySize = CpuUtils.getAllMemorySize(mContext);
            ram_size = CpuUtils.getTotalMemorySize(mContext);
            // All spaces are removed from the CPU name, not just leading and trailing ones.
            cpuInfo = CpuUtils.getCpuName().replace(" ", "");
            numCores = CpuUtils.getNumCores() + "";
            // Shown as "min-max", joining the two values from CpuUtils with a hyphen.
            clockRange = CpuUtils.getCpuMinFrequence() + "-" + CpuUtils.getCpuMaxFrequence();
            // Only element 0 of the returned list is used, cast to String.
            clockSpeed = (String) CpuUtils.getEveryCpuState(mContext).get(0);
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);

        }
    }
}
