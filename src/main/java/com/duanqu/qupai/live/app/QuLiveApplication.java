/*
 * Loads the native libraries when the class is first loaded. It then finishes app startup, doing
 * the heavy setup only in the process whose name equals the package name: push registration,
 * system params, crash handler, image and video caches, and analytics online config. The Dagger
 * application component is built in every process. Static helpers reach the single instance by
 * casting getApplicationContext(). Through it they share the network type, the message sender and
 * JSON support, so the application context must be a QuLiveApplication.
 */
package com.duanqu.qupai.live.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.duanqu.qupai.android.os.ProcessUtil;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.cache.core.VideoLoaderConfiguration;
import com.duanqu.qupai.cache.disc.impl.FileCountLimitedDiscCache;
import com.duanqu.qupai.cache.disc.impl.UnlimitedDiscCache;
import com.duanqu.qupai.cache.disc.naming.TempFileNameGenerator;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.crashmanager.CrashManager;
import com.duanqu.qupai.live.crashmanager.CrashManagerConstants;
import com.duanqu.qupai.live.internal.di.components.ApplicationComponent;
import com.duanqu.qupai.live.internal.di.components.DaggerApplicationComponent;
import com.duanqu.qupai.live.internal.di.modules.ApplicationModule;
import com.duanqu.qupai.session.VideoSessionClient;
import com.duanqu.qupai.utils.MySystemParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;

/**
 * 主程序
 */
public class QuLiveApplication extends Application {


    static {
        // Libraries load in array order; any failure throws UnsatisfiedLinkError and stops the
        // class from loading.
        final String[] LIBS = {
                "gnustl_shared",
                "qupai-media-thirdparty",
                "qupai-media-jni",
                "weibosdkcore"
        };

        for(String s : LIBS) {
            System.loadLibrary(s);
        }

    }

    private static int stateOfLifecycle = 0;

    MessageLooperSender sender = new MessageLooperSender();

    /**
     * Holds -1 until setCurrentNetworkType stores a value.
     */
    private int networkType = -1;

    protected ApplicationComponent applicationComponent;
    /**
     * 整个应用程序共享一个视频服务连接实例
     */
    VideoSessionClient _VideoSessionClient;

    /**
     * 应用被创建 可能有多个进程
     */
    @Override
    public void onCreate() {
        // MultiDex is installed before super.onCreate so classes in secondary dex files can be
        // resolved by the later setup.
        MultiDex.install(this);
        super.onCreate();
        //获取进程名
        String process_name = ProcessUtil.getProcessName(this);
        //如果是当前应用的进程 初始化组件
        if(getPackageName().equals(process_name)) {
            // Other processes of the app skip this setup and only get the component built below.
            initializeMainProcess();
        }

        // Built after main-process setup in every process, so getApplicationComponent is non-null
        // once onCreate returns.
        applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
    }

    /**
     * 初始化加载当前应用进程需要的组件
     */
    private void initializeMainProcess() {
        initializeMiPush();

        MySystemParams.getInstance().init(getApplicationContext());

        super.onCreate();
        //注册异常处理
        CrashManagerConstants.loadFromContext(this);
        CrashManager.registerHandler();
        //配置图片加载器
        initImageLoader();
        //配置视频加载器
        initVideoCache();
        //初始化友盟的在线参数
        MobclickAgent.updateOnlineConfig(this);

    }

    /**
     * 初始化小米推送
     */
    private void initializeMiPush() {
        String appKey = getString(R.string.miPush_app_key);
        String appId = getString(R.string.miPush_app_id);
        MiPushClient.registerPush(this,appId, appKey);
    }


    /**
     * Returns -1 if no type has been set yet.
     */
    public static int getLastNetworkType(Context ctx){
        return ((QuLiveApplication)ctx.getApplicationContext()).networkType;
    }

    //设置当前的网络状态
    public static void setCurrentNetworkType(Context ctx,int type){
        ((QuLiveApplication)ctx.getApplicationContext()).networkType=type;
    }


    public static JSONSupport getJSONSupport(Context ctx){
        return ((QuLiveApplication)ctx.getApplicationContext())._VideoSessionClient.getJSONSupport();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();


    }


    /**
     * 配置图片加载器
     */
    private void initImageLoader() {
        // Three loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3). Memory cache is 10 *
        // 1024 * 1024 = 10485760 bytes, with LRU eviction. The disk cache sits under the external
        // cache dir in "image" with MD5 file names, and tasks run first-in first-out.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        //设置线程优先级
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        //禁止在内存中缓存同一图片的多个尺寸
        config.denyCacheImageMultipleSizesInMemory();
        config.threadPoolSize(3);
        //设置内存缓存的大小
        config.memoryCacheSize(10 * 1024 * 1024);
        //设置LRU内存缓存
        config.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
        //设置磁盘缓存
        config.diskCache(new UnlimitedDiskCache(new File(getExternalCacheDir(), "image"),
                new File(getExternalCacheDir(), "image"),
                new Md5FileNameGenerator()));
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.tasksProcessingOrder(QueueProcessingType.FIFO);
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 配置视频缓存
     */
    private void initVideoCache() {
        // Two loader threads at priority 3. The disc cache in "video" keeps at most 500 files, and
        // temp files share that directory under their own naming. Tasks run first-in first-out,
        // using the cache library's own QueueProcessingType.
        VideoLoaderConfiguration.Builder config = new VideoLoaderConfiguration.Builder(getApplicationContext());
        //设置线程优先级
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        //设置线程池
        config.threadPoolSize(2);
        //设置磁盘缓存最大数目
        config.discCache(new FileCountLimitedDiscCache(new File(getExternalCacheDir(), "video"), 500));
        //设置临时缓存
        config.tempDiscCache(new UnlimitedDiscCache(new File(getExternalCacheDir(), "video"),new TempFileNameGenerator()));
        config.tasksProcessingOrder(com.duanqu.qupai.cache.core.assist.QueueProcessingType.FIFO);
        // Initialize VideoLoader with configuration.
        VideoLoader.getInstance().init(config.build());
    }

    public ApplicationComponent getApplicationComponent(){
        return applicationComponent;
    }

    /**
     * Every caller gets the same sender instance, held by the application object.
     */
    public static MessageLooperSender getMessageLooperSender(Context context) {
        return ((QuLiveApplication) context.getApplicationContext()).sender;
    }
}
