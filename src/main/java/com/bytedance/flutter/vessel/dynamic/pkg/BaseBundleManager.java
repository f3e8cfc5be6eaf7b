/*
 * Template for bundle managers: a subclass supplies the verifier, installer and downloader, plus
 * the logic to load, pick, install and roll back bundles of type E. init runs its steps in a fixed
 * order, at most once per process: the beginning hook, then verifier, installer and downloader
 * creation, then local info loading, installation of the best candidate, and finally the ending
 * hook.
 */
package com.bytedance.flutter.vessel.dynamic.pkg;

public abstract class BaseBundleManager<E> {

    /**
     * A static field of the generic base class, so it is shared by every subclass and type
     * argument. Once any manager finishes its setup steps, init on every other manager does
     * nothing.
     */
    private static volatile boolean sInited = false;

    protected IBundleInstaller<E> mInstaller;

    protected IBundleVerifier<E> mVerifier;

    protected IBundleDownloader<E> mDownloader;

    /**
     * The three components are created before loadLocalBundleInfo so that the later steps can use
     * them. The flag is set before loading, so an exception from loading or installing still
     * blocks later init calls. An exception from an init* factory leaves the flag false, so init
     * can be tried again.
     */
    public final void init() throws InstantiationException, IllegalAccessException {
        if (!sInited) {
            //for customize fun at beginning
            customInitAtBeginning();
            mVerifier = initVerifier();
            mInstaller = initInstaller();
            mDownloader = initDownloader();
            sInited = true;
            loadLocalBundleInfo();
            // Registration of both plugin and service is requested, and whatever findBestCandidate
            // returns, including a null "no candidate", is passed through unchanged.
            installBundleIfNeed(true, true, findBestCandidate());
            //for customize fun at end
            customInitAtEnding();
        }
    }

    protected abstract IBundleVerifier<E> initVerifier() throws IllegalAccessException, InstantiationException;

    protected abstract IBundleInstaller<E> initInstaller() throws IllegalAccessException, InstantiationException;

    protected abstract IBundleDownloader<E> initDownloader() throws IllegalAccessException, InstantiationException;

    protected abstract void loadLocalBundleInfo();

    protected abstract void installBundleIfNeed(boolean registerPlugin, boolean registerService, E bundle);

    protected abstract void installBundleIfNeed(boolean registerPlugin, boolean registerService, E bundle, int pos);

    /**
     * return the best plugin info if any.
     */
    protected abstract E findBestCandidate();

    public abstract boolean isBundleNeedDownload(E bundle, int pos);

    /**
     * 开始下载了新包
     */
    public abstract void onNewBundleDownload(E bundle, int retryCount);

    /**
     * The getters in this group return null until init has created the components.
     */
    public IBundleDownloader<E> getDownloader() {
        return mDownloader;
    }

    public IBundleInstaller<E> getInstaller() {
        return mInstaller;
    }

    public IBundleVerifier<E> getVerifier() {
        return mVerifier;
    }

    /**
     * 得到当前插件信息
     */
    public abstract E getInstalledBundle();

    /**
     * 得到原始插件信息
     */
    public abstract E getOriginalBaseBundle();

    /**
     * 更新原始插件信息
     */
    public abstract void updateOriginalBundle(E info);

    /**
     * 根据拆包类型获取已经安装的包的资源路径
     */
    public abstract String getInstalledBundleResPathByUnitId(int relatedType);

    /**
     * 根据拆包类型获取已经安装的包的代码路径
     */
    public abstract String getInstalledBundleCodePathByUnitId(int unitId);

    /**
     * 判断不同拆包类型的代码包是否存在
     */
    public abstract boolean checkIfBundleBaseVersionFileExist(E info, int type);

    /**
     * 按需回滚插件包
     */
    public abstract void rollbackBundleIfNeed(E info, boolean needRestart);

    /**
     * 自定义初始化
     */
    protected void customInitAtBeginning() {
    }

    /**
     * 自定义初始化
     */
    protected void customInitAtEnding() {
    }
}
