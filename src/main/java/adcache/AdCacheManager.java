/*
 * Keeps an in-memory cache of ad data per request id, backed by a database, and answers ad
 * requests by mixing cached entries with network fetches in several request modes. getAds merges
 * identical in-flight requests into one RequestState keyed by the joined request ids. It then
 * posts work to a single background handler thread, where readCacheFlow, separateAds and
 * forceUpdateFlow load database rows once per id, choose which sources to fetch, and merge fetched
 * records into the cache and database. Completion goes through the state's DoneCallback, which
 * calls fillValidAds once no ids are pending, or, in modes 3 and 5, straight to fillAssignedAds;
 * both build display models, report each source and call every registered AdCallback. Show, click
 * and phase events look up the cached ad, record the event in the store, and post the database
 * update and report to the same thread.
 */
package adcache;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pelmelix.common.utils.LogUtil;

/**
 * Created with a Context; the constructor starts one HandlerThread, so every task posted to
 * mHandler from any method runs on that single thread, one after another, in post order, with
 * postDelayed tasks run at their due time.
 */
public class AdCacheManager {
    /**
     * Bookkeeping for one in-flight request key. Every caller whose getAds builds the same key
     * shares this object; the flows on the handler thread change its codes and pending ids, and
     * the fill methods read it once at the end.
     */
    class RequestState {
        /**
         * Wall-clock milliseconds taken at the start of getAds; reportFeature subtracts it from
         * the time of the report to get each source's duration.
         */
        long startTime = 0;
        /**
         * Copied from getAds. onRequestFinished reads it twice: only mode 5 may fall back to
         * queryCachedAds, and modes 3 and 5 finish through fillAssignedAds instead of the
         * DoneCallback.
         */
        int requestMode;
        /**
         * Same string the state is stored under; the fill methods use it to remove the state from
         * pendingKeys and pendingStates.
         */
        String requestKey = null;
        /**
         * Ids not yet reported done. Removal uses Integer.valueOf so that List.remove(Object)
         * drops the value; remove(int) would treat the id as an index.
         */
        List<Integer> pendingIds = new ArrayList();
        /**
         * Result code per request id. SparseIntArray.get returns 0 for an id that was never put,
         * so a missing entry reads as 0.
         */
        SparseIntArray resultCodes = new SparseIntArray();
        /**
         * Holds the first caller's callback plus any added by later getAds calls with the same
         * key; all of them receive the same code and list.
         */
        List<AdCallback> callbacks = new ArrayList(2);
        /**
         * Set in modes 0, 1, 2 and 4 to count down pendingIds; left null in modes 3 and 5, and
         * cleared in mode 1 when every source is already cached.
         */
        DoneCallback doneCallback;

        public RequestState() {
        }
    }

    /**
     * Bound to the looper of the constructor's HandlerThread; database reads and writes, fetch
     * starts and delayed network rechecks are all queued here.
     */
    private Handler mHandler;
    /**
     * Application context taken from the constructor argument, used for the network availability
     * checks.
     */
    private Context mContext;
    /**
     * Keys of requests still in flight. Its monitor guards both this list and pendingStates, so a
     * key and its state are added and removed together.
     */
    private final List<String> pendingKeys = new ArrayList();

    /**
     * Starts network fetches and answers through the two-stage AdFetcher.Callback built in
     * forceUpdateFlow.
     */
    private AdFetcher adFetcher;
    /**
     * Holds the ad keys per request id that decide whether a source counts as cached, and records
     * per-ad show, click and phase events whose results are then written to the database.
     */
    private AdStore adStore;
    /**
     * Receives new-ad, phase and timed-phase reports; flushReports is called after each fill when
     * the network is available.
     */
    private AdEventDispatcher eventReporter;
    /**
     * Cached ads per request id. Readers and writers hold its monitor.
     */
    private final SparseArray<List<UnifiedAdData>> adCache;

    /**
     * Log tag used by every log line here, including those inside the anonymous classes.
     */
    private String TAG = "CacheMgr";

    /**
     * Request ids whose database rows have already been loaded into adCache. Every path checks
     * this flag before calling readDbAds and sets it afterwards.
     */
    private SparseBooleanArray cacheFlags = new SparseBooleanArray();

    /**
     * Maps a request key to its shared state, so a getAds call whose key is already in pendingKeys
     * adds its callback instead of starting new work. It is only touched under the pendingKeys
     * monitor.
     */
    private Map<String, RequestState> pendingStates = new HashMap(3);

    /**
     * Called once per registered caller when a request finishes; the list may be null, for example
     * on the offline path of modes 3 and 5, or when fillAssignedAds finds no records at all.
     */
    public interface AdCallback {
        void onAdsLoaded(int code, List<AdDisplayModel> ads);
    }

    /**
     * Called with the sources that finished one stage. A request can call it several times with
     * different lists, and the implementations in getAds fill only once pendingIds becomes empty.
     */
    public interface DoneCallback {
        void onDone(List<AdSource> sources);
    }

    // Joins the request ids with "|" so that identical pending requests share one state.
    private String buildRequestKey(List<AdSource> sources) {
        StringBuilder stringBuilder = new StringBuilder();
        int size = sources.size();

        for(int i = 0; i < size; ++i) {
            AdSource adRequestData = sources.get(i);
            LogUtil.debug(this.TAG, adRequestData.toString());
            stringBuilder.append(adRequestData.requestId);
            // No separator follows the last id, so ids 7 and 9 give "7|9". Order counts: 9 and 7
            // give "9|7" and get a separate state, and an empty list gives an empty key.
            if (i != size - 1) {
                stringBuilder.append("|");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Used by modes 1 and 4. Loads database rows for ids not seen before, then splits sources by
     * whether adStore holds keys for them. Cached sources are reported done at once through
     * doneCallback, which must be set whenever any source is cached; the missing ones are returned
     * for the caller to fetch or give up on.
     */
    private List<AdSource> separateAds(List<AdSource> sources, final RequestState state) {
        Iterator it = sources.iterator();
        while (it.hasNext()) {
            AdSource src = (AdSource) it.next();

            if (!this.cacheFlags.get(src.requestId, false)) {
                readDbAds(src);
                // readDbAds appends to any list already cached for the id, so loading the same id
                // twice would duplicate entries. This flag makes the load happen once per id for
                // the life of the manager.
                this.cacheFlags.append(src.requestId, true);
            }
        }
        List<AdSource> missing = new ArrayList();
        List<AdSource> cached = new ArrayList();
        it = sources.iterator();
        while (it.hasNext()) {
            AdSource src = (AdSource) it.next();

            // The test is on adStore's keys, not on adCache, so a source is judged only by whether
            // the store has at least one key for its id.
            if (CollectionUtils.isEmpty(this.adStore.getAdKeys(src.requestId))) {
                missing.add(src);
            } else {
                cached.add(src);
            }
        }
        if (!cached.isEmpty()) {
            // If the cached sources were the last pending ids, onDone runs fillValidAds here,
            // before the caller handles the missing list.
            state.doneCallback.onDone(cached);
        }
        return missing;
    }

    /**
     * Builds display models from fetched records, reports each source, then ends the request.
     * recordsById is null only on the offline path; callbacks then get result 2 and a null list.
     */
    private void fillAssignedAds(List<AdSource> sources, RequestState state, SparseArray<List<AdRecord>> recordsById) {
        // Created on the first source with records and shared by all sources, so it stays null
        // when no source has any records.
        List<AdDisplayModel> models = null;
        int count;
        // Starts at 2 and is overwritten for each source inside the loop, so the callbacks get the
        // code worked out for the last source in the list.
        int resultCode = 2;
        LogUtil.debug(this.TAG, "retAssignedAData() begin");
        LogUtil.info(this.TAG, "填充广告数据  Begin");
        if (recordsById != null) {
            for (AdSource src : sources) {
                List<AdRecord> records = recordsById.get(src.requestId);
                if (!CollectionUtils.isEmpty(records)) {
                    if (models == null) {
                        models = new ArrayList();
                    }
                    for (AdRecord record : records) {
                        // The code is set for each record of a requireLocal source, before the
                        // time check, so it becomes 6 even when every record is then skipped.
                        if (src.requireLocal) {
                            state.resultCodes.put(src.requestId, 6);
                        }
                        // effectiveTime is in seconds. A record with effectiveTime 1000 when the
                        // clock reads 900 seconds is not yet effective and is skipped unless
                        // allowExpired is set; at 1000 or later it is converted.
                        if (!src.allowExpired && record.adData.effectiveTime > System.currentTimeMillis() / 1000) {
                            continue;
                        }
                        AdDisplayModel model = convertToResult(record.adData);
                        LogUtil.info(this.TAG, "填充-" + record.adData.adName);
                        models.add(model);
                    }
                }
                resultCode = state.resultCodes.get(src.requestId);
                int reportCode;
                // With models present, the report gets 0 and the callbacks get the stored code,
                // for example 6. With none, a stored 3 or 4 is reported as is and callbacks get 1;
                // any other stored code, such as 5, is reported as is and callbacks get 2.
                if (CollectionUtils.isEmpty(models)) {
                    if (resultCode != 3 && resultCode != 4) {
                        reportCode = resultCode;
                        resultCode = 2;
                    } else {
                        reportCode = resultCode;
                        resultCode = 1;
                    }
                } else {
                    reportCode = 0;
                }
                // models collects the models of all sources, so this count is the running total so
                // far. With 2 models from the first source and 1 from the second, the second
                // source reports 3.
                count = models == null ? 0 : models.size();
                reportFeature(src, count, reportCode, state.startTime);
            }
            LogUtil.info(this.TAG, "填充广告数据   End");
        }
        // The key leaves pendingKeys before the callbacks run, so a getAds with the same key
        // arriving after this point starts a fresh request instead of attaching to this finished
        // state.
        synchronized (this.pendingKeys) {
            this.pendingKeys.remove(state.requestKey);
            this.pendingStates.remove(state.requestKey);
        }
        // Every callback receives the same list instance and the same code.
        for (AdCallback callback : state.callbacks) {
            callback.onAdsLoaded(resultCode, models);
        }
        LogUtil.debug(this.TAG, "retAssignedAData() End");
        // Pending reports are flushed only when a network is available at the end of the fill.
        if (CollectionUtils.isNetworkAvailable(this.mContext)) {
            this.eventReporter.flushReports();
        }
    }

    /**
     * Loads database rows once per id, then reports sources done or sends them to the network. It
     * is called without forceUpdate in mode 2 and on mode 0's offline retry, so there every source
     * is reported done at once; mode 0 calls it with forceUpdate for the sources not picked for an
     * immediate fetch.
     */
    private void readCacheFlow(List<AdSource> sources, final RequestState state, boolean forceUpdate) {
        for (AdSource src : sources) {
            LogUtil.debug(this.TAG, "readCachFlow() begin AdRequestData:" + src.positionId + " forceupdate=" + forceUpdate);
            if (!this.cacheFlags.get(src.requestId, false)) {
                readDbAds(src);
                this.cacheFlags.append(src.requestId, true);
            }
        }
        final List<AdSource> toFetch = new ArrayList();
        List<AdSource> done = new ArrayList();
        for (AdSource src : sources) {
            // Only with forceupdate, a source with no stored keys goes to the network if needsRequest
            // allows. If not, it gets code 2 and is reported done. All other sources are reported
            // done at once.
            if (CollectionUtils.isEmpty(this.adStore.getAdKeys(src.requestId)) && forceUpdate) {
                if (AdRequestPolicy.needsRequest(src.requestId)) {
                    toFetch.add(src);
                    continue;
                } else {
                    state.resultCodes.put(src.requestId, 2);
                }
            }
            done.add(src);
        }
        if (!done.isEmpty()) {
            state.doneCallback.onDone(done);
        }
        if (!toFetch.isEmpty()) {
            // Offline, the fetch is retried once after 1000 ms on the handler thread. If the
            // network is still down, each source gets code 3 and is reported done, so the fill
            // still runs with whatever the cache holds.
            if (!CollectionUtils.isNetworkAvailable(this.mContext)) {
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CollectionUtils.isNetworkAvailable(AdCacheManager.this.mContext)) {
                            AdCacheManager.this.forceUpdateFlow(toFetch, state);
                        } else {
                            for (AdSource src : toFetch) {
                                LogUtil.debug(AdCacheManager.this.TAG, "ReportError.NONETWORK AdRequestData:" + src.requestId);
                                state.resultCodes.put(src.requestId, 3);
                            }
                            state.doneCallback.onDone(toFetch);
                        }
                    }
                }, 1000);
            } else {
                forceUpdateFlow(toFetch, state);
            }
        }
    }

    /**
     * Rows for the id and its template types are split: unexpired fresh rows go into adCache and
     * adStore, and every other row is deleted from the database.
     */
    private void readDbAds(AdSource adRequestData) {
        LogUtil.debug(this.TAG, "readDbAds() positionId : " + adRequestData.positionId + " begin");
        LogUtil.info(this.TAG, "查数据库 positionId :" + adRequestData.positionId);
        List<AdRecord> records = DbManager.getInstance().getAdDao().queryAds(adRequestData.requestId, adRequestData.templateTypes);
        // Becomes the cached list itself when the id has no list yet.
        List<UnifiedAdData> freshAds = new ArrayList();
        List freshRecords = new ArrayList();
        List staleAds = null;
        Iterator it = records.iterator();
        while (it.hasNext()) {
            AdRecord adRecord = (AdRecord) it.next();
            // Three cases: a row that is not expired and is fresh is kept; a row that is not
            // expired but not fresh, or one that is expired, goes to staleAds, which is created on
            // the first such row with room for 5.
            if (!adRecord.isExpired()) {
                if (adRecord.isFresh()) {
                    freshAds.add(adRecord.adData);
                    freshRecords.add(adRecord);
                    continue;
                } else {
                    if (staleAds == null) {
                        staleAds = new ArrayList(5);
                    }
                }
            } else if (staleAds == null) {
                staleAds = new ArrayList(5);
            }
            staleAds.add(adRecord.adData);
        }
        LogUtil.info(this.TAG, "Add data to positionId : " + adRequestData.positionId);
        // When a list already exists for the id, the fresh ads are appended and any entries
        // already there are kept.
        synchronized (this.adCache) {
            List<UnifiedAdData> cached = this.adCache.get(adRequestData.requestId);
            if (cached == null) {
                this.adCache.put(adRequestData.requestId, freshAds);
            } else {
                cached.addAll(freshAds);
            }
        }
        // Store records are added after the lock is released; only the cache list itself is
        // guarded.
        it = freshRecords.iterator();
        while (it.hasNext()) {
            this.adStore.addRecord((AdRecord) it.next());
        }
        LogUtil.info(this.TAG, "查找广告数据库  End");
        // Stale rows are deleted by their ad data, the same form onDataCallback passes to
        // deleteAds.
        if (!CollectionUtils.isEmpty(staleAds)) {
            DbManager.getInstance().getAdDao().deleteAds(staleAds);
        }
        LogUtil.debug(this.TAG, "readDbAds() " + adRequestData.positionId + " end");
    }

    /**
     * Builds one underscore-joined string, positionId_advNum_count_code_duration: positionId 12,
     * advNum 3, count 2, code 0 and 150 ms elapsed give "12_3_2_0_150".
     */
    private void reportFeature(AdSource adRequestData, int count, int code, long startTime) {
        long duration = System.currentTimeMillis() - startTime;
        LogUtil.debug(this.TAG, "featureReport() src.positionId" + adRequestData.positionId + " src.advNum=" + adRequestData.advNum + " detnum=" + count + " errorcode=" + code + " duration=" + duration);
        Dispatcher.getInstance().report(264529, adRequestData.positionId + "_" + adRequestData.advNum + "_" + count + "_" + code + "_" + duration, 1);
    }

    /**
     * Runs on the handler thread, from onClickAd when isReal, and does nothing unless the model
     * allows jump urls. For contentType 2 it launches jumpUrl when that is set and the package is
     * installed, reporting phase 10; otherwise it opens a deep link when jumpType is 1 and
     * deepLinkUrl is set, and falls back to openAd if not. contentType 7 opens the package; any
     * other type opens jumpUrl, or nothing when it is null.
     */
    private void openAdTarget(UnifiedAdData unifiedAdData, AdDisplayModel adDisplayModel, Bundle bundle) {
        if (adDisplayModel.isJumpUrlEnable()) {
            AdDispatcher dispatcher;
            String url;
            if (unifiedAdData.contentType == 2) {
                if (TextUtils.isEmpty(unifiedAdData.jumpUrl)) {
                    if (unifiedAdData.jumpType != 1 || TextUtils.isEmpty(unifiedAdData.deepLinkUrl)) {
                        DiscoverySdk.getInstance().getDispatcher().openAd(adDisplayModel);
                        return;
                    } else {
                        dispatcher = DiscoverySdk.getInstance().getDispatcher();
                        url = AdUtils.buildDeepLinkUrl(unifiedAdData);
                    }
                } else if (CollectionUtils.isAppInstalled(unifiedAdData.packageName)) {
                    CollectionUtils.launchUrl(unifiedAdData.jumpUrl);
                    reportUnifiedPhase(unifiedAdData, 10);
                    return;
                } else if (unifiedAdData.jumpType != 1 || TextUtils.isEmpty(unifiedAdData.deepLinkUrl)) {
                    DiscoverySdk.getInstance().getDispatcher().openAd(adDisplayModel);
                    return;
                } else {
                    dispatcher = DiscoverySdk.getInstance().getDispatcher();
                    url = AdUtils.buildDeepLinkUrl(unifiedAdData);
                }
            } else if (unifiedAdData.contentType == 7) {
                DiscoverySdk.getInstance().getDispatcher().openPackage(unifiedAdData.packageName, unifiedAdData.channelId);
                return;
            } else if (unifiedAdData.jumpUrl == null) {
                return;
            } else {
                dispatcher = DiscoverySdk.getInstance().getDispatcher();
                url = unifiedAdData.jumpUrl;
            }
            // Shared exit for the deep-link branches and the plain jumpUrl branch; every other
            // outcome returns before reaching it.
            dispatcher.openUrl(url, false, -1, unifiedAdData.isDeepLink, bundle);
        }
    }

    /**
     * Loads database rows once per id, hands the sources to adFetcher, and reports each source
     * once the fetch has started. Results come back in two stages: onDataCallback merges fetched
     * records into the cache and database, and onRequestFinished sets result codes and ends the
     * request.
     */
    private void forceUpdateFlow(final List<AdSource> requests, final RequestState state) {
        for (AdSource adRequestData : requests) {
            if (!this.cacheFlags.get(adRequestData.requestId, false)) {
                readDbAds(adRequestData);
                this.cacheFlags.append(adRequestData.requestId, true);
            }
            LogUtil.debug(this.TAG, "forceUpateFlow() begin AdRequestData:" + adRequestData.positionId);
        }
        AdFetcher.Callback callback = new AdFetcher.Callback() {
            @Override
            public void onDataCallback(SparseArray<List<AdRecord>> recordsById) {
                LogUtil.debug(AdCacheManager.this.TAG, "网络拉取  onDataCallback() begin");
                List expiredAds = null;
                List fetchedRecords = null;
                for (AdSource adRequestData : requests) {
                    List<AdRecord> records = recordsById.get(adRequestData.requestId);
                    if (CollectionUtils.isEmpty(records)) {
                        LogUtil.warn(AdCacheManager.this.TAG, "positionId : " + adRequestData.positionId + " 网络请求数据为空");
                    } else {
                        LogUtil.debug(AdCacheManager.this.TAG, "positionId : " + adRequestData.positionId + " 网络请求数据不为空");
                        LogUtil.info(AdCacheManager.this.TAG, "positionId : " + adRequestData.positionId + "本地广告过期设置  begin");
                        synchronized (AdCacheManager.this.adCache) {
                            List<UnifiedAdData> cached = AdCacheManager.this.adCache.get(adRequestData.requestId);
                            if (!CollectionUtils.isEmpty(cached)) {
                                LogUtil.debug(AdCacheManager.this.TAG, "positionId : " + adRequestData.positionId + " 缓存设置为过期");
                                for (UnifiedAdData unifiedAdData : cached) {
                                    // A source with a null or empty templateTypes list marks
                                    // nothing expired; only ads whose templateType is listed are
                                    // marked.
                                    if (adRequestData.templateTypes != null) {
                                        if (!adRequestData.templateTypes.isEmpty()) {
                                            if (adRequestData.templateTypes.contains(Integer.valueOf(unifiedAdData.templateType))) {
                                                AdCacheManager.this.adStore.markExpired(unifiedAdData);
                                                if (expiredAds == null) {
                                                    expiredAds = new ArrayList(5);
                                                }
                                                expiredAds.add(unifiedAdData);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        LogUtil.info(AdCacheManager.this.TAG, "positionId : " + adRequestData.positionId + "本地广告过期设置  end");
                        LogUtil.info(AdCacheManager.this.TAG, "positionId : " + adRequestData.positionId + "更新本地缓存 start");
                        Iterator it = records.iterator();
                        while (it.hasNext()) {
                            AdRecord adRecord = (AdRecord) it.next();
                            // saveUnifiedAd skips an ad already past its expireTime, but
                            // updateRecord and the later database save still receive that record.
                            AdCacheManager.this.saveUnifiedAd(adRecord.adData);
                            AdCacheManager.this.adStore.updateRecord(adRecord);
                        }
                        LogUtil.info(AdCacheManager.this.TAG, "positionId : " + adRequestData.positionId + "更新本地缓存 end");
                        if (fetchedRecords == null) {
                            fetchedRecords = new ArrayList();
                        }
                        fetchedRecords.addAll(records);
                    }
                }
                final List adsToDelete;
                final List recordsToSave;
                // With nothing to delete or save, no database task is posted.
                if (CollectionUtils.isEmpty(expiredAds) && CollectionUtils.isEmpty(fetchedRecords)) {
                    return;
                }
                adsToDelete = expiredAds;
                recordsToSave = fetchedRecords;
                // The database writes run as one task on the handler thread, queued after work
                // already posted there; deletes come before saves, and the new-ad report only
                // follows a save.
                AdCacheManager.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!CollectionUtils.isEmpty(adsToDelete)) {
                            LogUtil.info(AdCacheManager.this.TAG, "删除数据库相关数据  begin");
                            DbManager.getInstance().getAdDao().deleteAds(adsToDelete);
                            LogUtil.info(AdCacheManager.this.TAG, "删除数据库相关数据  end");
                        }
                        if (!CollectionUtils.isEmpty(recordsToSave)) {
                            LogUtil.info(AdCacheManager.this.TAG, "保存相关数据到数据库  begin");
                            DbManager.getInstance().getAdDao().saveAds(recordsToSave);
                            LogUtil.info(AdCacheManager.this.TAG, "保存相关数据到数据库  end");
                            LogUtil.info(AdCacheManager.this.TAG, "新数据上报");
                            AdCacheManager.this.eventReporter.reportNewAds(recordsToSave);
                        }
                    }
                });
                LogUtil.debug(AdCacheManager.this.TAG, "网络拉取  onDataCallback() end");
            }

            @Override
            public void onRequestFinished(SparseArray<List<AdRecord>> recordsById, int errorCode) {
                LogUtil.debug(AdCacheManager.this.TAG, "onRequestFinished() errorcode=" + errorCode);
                List<AdRecord> records = null;

                Iterator it = requests.iterator();
                while (it.hasNext()) {
                    AdSource adRequestData = (AdSource) it.next();
                    // With a null recordsById, records stays null for every source, so a zero code
                    // goes to the no-records branches.
                    if (recordsById != null) {
                        records = recordsById.get(adRequestData.requestId);
                    }
                    // A nonzero code, or a zero code with records, is stored as is. Zero with no
                    // records is code 5, except in mode 5, which falls back to queryCachedAds. If
                    // that finds nothing, the code set in getAds stays.
                    if (errorCode != 0 || !CollectionUtils.isEmpty(records)) {
                        state.resultCodes.put(adRequestData.requestId, errorCode);
                    } else if (state.requestMode == 5) {
                        LogUtil.debug(AdCacheManager.this.TAG, "网络请求中未获取到数据 走缓存 ");
                        List<AdRecord> cached = DbManager.getInstance().getAdDao().queryCachedAds(adRequestData.requestId);
                        if (cached == null || cached.size() < 1) {
                            LogUtil.debug(AdCacheManager.this.TAG, "requestId : " + adRequestData.requestId + " 缓存无数据");
                        } else {
                            LogUtil.debug(AdCacheManager.this.TAG, "requestId : " + adRequestData.requestId + " 缓存有数据");
                            // Cached rows are put into the same SparseArray that fillAssignedAds
                            // reads below, so the fallback shows up there just like fetched
                            // records.
                            recordsById.put(adRequestData.requestId, cached);
                            state.resultCodes.put(adRequestData.requestId, 0);
                        }
                    } else {
                        state.resultCodes.put(adRequestData.requestId, 5);
                    }
                }
                // Modes 3 and 5 have no DoneCallback and fill straight from the records; other
                // modes report the sources done, or stop here when mode 1 has cleared
                // doneCallback.
                if (state.requestMode == 3 || state.requestMode == 5) {
                    AdCacheManager.this.fillAssignedAds(requests, state, recordsById);
                } else if (state.doneCallback != null) {
                    state.doneCallback.onDone(requests);
                }
            }
        };
        // Each source is reported as positionId_advNum right after fetch is called, whatever the
        // fetch later returns.
        this.adFetcher.fetch(requests, callback);
        Dispatcher dispatcher = Dispatcher.getInstance();
        for (AdSource adRequestData : requests) {
            dispatcher.report(264627, adRequestData.positionId + "_" + adRequestData.advNum, 1);
        }
    }

    /**
     * Fills results from adCache in the order of adStore's keys once no ids are pending. For each
     * key it scans the cached list for an ad with that adName and turns at most one match into a
     * model. models is created for the first source, so the callbacks get a list, which is empty
     * when nothing matched.
     */
    private void fillValidAds(List<AdSource> sources, RequestState state) {
        LogUtil.debug(this.TAG, "retValideAData() (listrequest) begin");
        LogUtil.info(this.TAG, "填充广告数据  Begin");
        List<AdDisplayModel> models = null;
        int resultCode = 2;

        Iterator it = sources.iterator();

        List adKeys;
        List<UnifiedAdData> cached;
        Iterator keyIt;
        while (it.hasNext()) {
            AdSource adRequestData = (AdSource) it.next();
            LogUtil.info(this.TAG, "填充  广告位:" + adRequestData.positionId);
            adKeys = adStore.getAdKeys(adRequestData.requestId);
            // The cache monitor is held across the whole key scan, so readDbAds and saveUnifiedAd
            // cannot change this id's list while it is being walked.
            synchronized (this.adCache) {
                cached = this.adCache.get(adRequestData.requestId);
                if (models == null) {
                    models = new ArrayList();
                }
                keyIt = adKeys.iterator();
                while (keyIt.hasNext()) {
                    String key = (String) keyIt.next();
                    // For a name match, requireLocal sets code 6. An ad that is not yet effective
                    // without allowExpired ends the scan for this key. An ad whose template type
                    // the source does not list is passed over so a later match can be used.
                    // Otherwise the model is added and the scan ends.
                    for (UnifiedAdData unifiedAdData : cached) {
                        if (unifiedAdData.adName.equals(key)) {
                            if (adRequestData.requireLocal) {
                                state.resultCodes.put(adRequestData.requestId, 6);
                            }
                            if (!adRequestData.allowExpired && unifiedAdData.effectiveTime > System.currentTimeMillis() / 1000) {
                                break;
                            }
                            if (adRequestData.templateTypes != null && !adRequestData.templateTypes.isEmpty() && !adRequestData.templateTypes.contains(Integer.valueOf(unifiedAdData.templateType))) {
                                continue;
                            }
                            AdDisplayModel model = convertToResult(unifiedAdData);
                            LogUtil.info(this.TAG, "填充-" + unifiedAdData.adName);
                            if (model != null) {
                                models.add(model);
                                break;
                            }
                        }
                    }
                }
            }
            // Same mapping as in fillAssignedAds: with no models, code 3 or 4 gives 1 and other
            // codes give 2; with models, the stored code is passed on. models is shared across
            // sources, so the size is a running total.
            resultCode = state.resultCodes.get(adRequestData.requestId);
            int reportCode;
            if (CollectionUtils.isEmpty(models)) {
                if (resultCode != 3 && resultCode != 4) {
                    reportCode = resultCode;
                    resultCode = 2;
                } else {
                    reportCode = resultCode;
                    resultCode = 1;
                }
            } else {
                reportCode = 0;
            }
            // Unlike fillAssignedAds, models is not null here once a source has been seen, so its
            // size is used directly as the running total.
            reportFeature(adRequestData, models.size(), reportCode, state.startTime);
        }
        // As in fillAssignedAds, the key is removed before the callbacks run, and every callback
        // gets the same code and list.
        synchronized (this.pendingKeys) {
            this.pendingKeys.remove(state.requestKey);
            this.pendingStates.remove(state.requestKey);
        }
        it = state.callbacks.iterator();
        while (it.hasNext()) {
            ((AdCallback) it.next()).onAdsLoaded(resultCode, models);
        }
        LogUtil.info(this.TAG, "填充广告数据   End");
        if (CollectionUtils.isNetworkAvailable(this.mContext)) {
            this.eventReporter.flushReports();
        }
        LogUtil.debug(this.TAG, "retValideAData() (listrequest) End");
    }

    /**
     * Copies the cached ad into a new display model field by field. Two fields are derived: text3
     * becomes a fixed label when the ad's package is installed, and each md5 field is taken from
     * the "ck=" parameter of its url, left unset when the url is null or empty.
     */
    private AdDisplayModel convertToResult(UnifiedAdData unifiedAdData) {
        AdDisplayModel adDisplayModel = new AdDisplayModel();
        adDisplayModel.uniqueKey = unifiedAdData.uniqueKey;
        adDisplayModel.requestId = unifiedAdData.requestId;
        adDisplayModel.positionId = unifiedAdData.positionId;
        // The boolean needGuide is stored as 1 or 0.
        adDisplayModel.isNeedGuide = unifiedAdData.needGuide ? 1 : 0;
        adDisplayModel.percentSpent = unifiedAdData.percentSpent;
        adDisplayModel.notifyInterval = unifiedAdData.notifyInterval;
        adDisplayModel.notifyContent = unifiedAdData.notifyContent;
        adDisplayModel.templateType = unifiedAdData.templateType;
        adDisplayModel.text1 = unifiedAdData.text1;
        adDisplayModel.text2 = unifiedAdData.text2;
        adDisplayModel.text3 = unifiedAdData.text3;
        // Read through the negation, the label is used only when contentType is 2, packageName is
        // non-empty and that app is installed.
        if (!(unifiedAdData.contentType != 2 || TextUtils.isEmpty(unifiedAdData.packageName) || !CollectionUtils.isAppInstalled(unifiedAdData.packageName))) {
            adDisplayModel.text3 = "打开";
        }
        adDisplayModel.text4 = unifiedAdData.text4;
        adDisplayModel.imageUrl1 = unifiedAdData.imageUrl1;
        adDisplayModel.imageUrl2 = unifiedAdData.imageUrl2;
        adDisplayModel.imageUrl3 = unifiedAdData.imageUrl3;
        adDisplayModel.videoUrl = unifiedAdData.videoUrl;
        adDisplayModel.zipUrl = unifiedAdData.zipUrl;
        adDisplayModel.effectiveTime = unifiedAdData.effectiveTime;
        adDisplayModel.continuousExposureTime = unifiedAdData.continuousExposureTime;
        adDisplayModel.exposureInterval = unifiedAdData.exposureInterval;
        adDisplayModel.scenes = unifiedAdData.scenes;
        adDisplayModel.predisplayTime = unifiedAdData.predisplayTime;
        if (!(unifiedAdData.imageUrl1 == null || unifiedAdData.imageUrl1.isEmpty())) {
            adDisplayModel.imgMd5 = CollectionUtils.getUrlParam(unifiedAdData.imageUrl1, "ck=");
        }
        if (!(unifiedAdData.videoUrl == null || unifiedAdData.videoUrl.isEmpty())) {
            adDisplayModel.videoMd5 = CollectionUtils.getUrlParam(unifiedAdData.videoUrl, "ck=");
        }
        if (!(unifiedAdData.zipUrl == null || unifiedAdData.zipUrl.isEmpty())) {
            adDisplayModel.zipMd5 = CollectionUtils.getUrlParam(unifiedAdData.zipUrl, "ck=");
        }
        adDisplayModel.packageName = unifiedAdData.packageName;
        adDisplayModel.jumpUrl = unifiedAdData.jumpUrl;
        adDisplayModel.isAutoAppDownload = unifiedAdData.isAutoAppDownload;
        adDisplayModel.appDownloadUrl = unifiedAdData.appDownloadUrl;
        adDisplayModel.isDeepLink = unifiedAdData.isDeepLink;
        adDisplayModel.channelId = unifiedAdData.channelId;
        adDisplayModel.contentType = unifiedAdData.contentType;
        return adDisplayModel;
    }

    private boolean saveUnifiedAd(UnifiedAdData unifiedAdData) {
        // Compares the current time in seconds with expireTime. At 1000 seconds, an expireTime of
        // 1000 is accepted, and 999 is rejected with an error log and a false result.
        if (((int) (System.currentTimeMillis() / 1000)) <= unifiedAdData.expireTime) {
            synchronized (this.adCache) {
                List<UnifiedAdData> list = this.adCache.get(unifiedAdData.requestId);
                if (list == null) {
                    list = new ArrayList(2);
                    this.adCache.put(unifiedAdData.requestId, list);
                }
                // i advances only when nothing is removed, since a removal shifts the next item
                // into index i. With [A, B, A] and key A, the A at 0 goes, B is kept, and the
                // second A goes, leaving [B]; the new ad is then appended to give [B, A].
                int i = 0;
                while (i < list.size()) {
                    if (unifiedAdData.uniqueKey.equals(list.get(i).uniqueKey)) {
                        list.remove(i);
                    } else {
                        i++;
                    }
                }
                list.add(unifiedAdData);
            }
            return true;
        } else {
            LogUtil.error(this.TAG, unifiedAdData.adName + " 广告时间过期,请调整手机本地时间为北京时间！！！");
            return false;
        }
    }

    /**
     * Entry point for ad requests. A key that is already pending only gains this callback;
     * otherwise a new state is registered and the mode picks the flow posted to the handler
     * thread.
     */
    public void getAds(final List<AdSource> sources, final int requestMode, final AdCallback adCallback) {
        RequestState requestState;
        LogUtil.debug(this.TAG, "getAds() begin reqmode=" + requestMode);
        final long currentTimeMillis = System.currentTimeMillis();
        String key = buildRequestKey(sources);
        synchronized (this.pendingKeys) {
            if (this.pendingKeys.contains(key)) {
                RequestState pendingState = this.pendingStates.get(key);
                if (pendingState != null) {
                    pendingState.callbacks.add(adCallback);
                }
                return;
            }
            // The new state is registered under the lock together with its key, with the first
            // callback already added before other callers can find it.
            requestState = new RequestState();
            requestState.requestKey = key;
            requestState.callbacks.add(adCallback);
            this.pendingStates.put(key, requestState);
            this.pendingKeys.add(key);
        }
        // Set outside the lock; later callers with the same key only add callbacks, so these
        // fields are written only here.
        requestState.startTime = currentTimeMillis;
        requestState.requestMode = requestMode;
        final RequestState state = requestState;
        // Mode 2 reads only the cache: codes start at 1, readCacheFlow runs without forceUpdate so
        // nothing is fetched, and fillValidAds runs once every id has been reported done.
        if (requestMode == 2) {
            for (AdSource adRequestData : sources) {
                state.resultCodes.put(adRequestData.requestId, 1);
                state.pendingIds.add(Integer.valueOf(adRequestData.requestId));
            }
            state.doneCallback = new DoneCallback() {
                @Override
                public void onDone(List<AdSource> doneList) {
                    // Locks the callback object, so removing the ids and checking for an empty
                    // list happen as one step. With ids [4, 7], onDone([4]) leaves [7] and does
                    // nothing more; onDone([7]) empties the list and fills once.
                    synchronized (this) {
                        for (AdSource source : doneList) {
                            state.pendingIds.remove(Integer.valueOf(source.requestId));
                        }
                        if (state.pendingIds.isEmpty()) {
                            AdCacheManager.this.fillValidAds(sources, state);
                        }
                    }
                }
            };
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdCacheManager.this.readCacheFlow(sources, state, false);
                }
            });
        } else if (requestMode == 3 || requestMode == 5) {
            for (AdSource adRequestData : sources) {
                state.resultCodes.put(adRequestData.requestId, 0);
            }
            if (!CollectionUtils.isNetworkAvailable(this.mContext)) {
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CollectionUtils.isNetworkAvailable(AdCacheManager.this.mContext)) {
                            AdCacheManager.this.forceUpdateFlow(sources, state);
                            return;
                        }
                        for (AdSource adRequestData : sources) {
                            state.resultCodes.put(adRequestData.requestId, 3);
                        }
                        AdCacheManager.this.fillAssignedAds(sources, state, null);
                    }
                }, 1000);
            } else {
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdCacheManager.this.forceUpdateFlow(sources, state);
                    }
                });
            }
        } else if (requestMode == 0) {
            final List<AdSource> toFetch = new ArrayList();
            final List<AdSource> toRead = new ArrayList();
            for (AdSource adRequestData : sources) {
                state.resultCodes.put(adRequestData.requestId, 0);
                state.pendingIds.add(Integer.valueOf(adRequestData.requestId));
                // Ids that getPreRequestResult picks are fetched at once. The rest go through
                // readCacheFlow with forceupdate, which fetches only those with no stored keys.
                if (AdRequestPolicy.getPreRequestResult(adRequestData.requestId)) {
                    toFetch.add(adRequestData);
                } else {
                    toRead.add(adRequestData);
                }
            }
            state.doneCallback = new DoneCallback() {
                @Override
                public void onDone(List<AdSource> doneList) {
                    synchronized (this) {
                        for (AdSource source : doneList) {
                            state.pendingIds.remove(Integer.valueOf(source.requestId));
                        }
                        if (state.pendingIds.isEmpty()) {
                            AdCacheManager.this.fillValidAds(sources, state);
                        }
                    }
                }
            };
            if (!toFetch.isEmpty()) {
                if (CollectionUtils.isNetworkAvailable(this.mContext)) {
                    this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdCacheManager.this.forceUpdateFlow(toFetch, state);
                        }
                    });
                } else {
                    // Offline, the immediate fetches get one recheck after 1000 ms. If the network
                    // is still down, they get code 3 and go through readCacheFlow without forcing,
                    // which reports them done with whatever the cache holds.
                    this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (CollectionUtils.isNetworkAvailable(AdCacheManager.this.mContext)) {
                                AdCacheManager.this.forceUpdateFlow(toFetch, state);
                                return;
                            }
                            for (AdSource adRequestData : toFetch) {
                                LogUtil.debug(AdCacheManager.this.TAG, "ReportError.NONETWORK AdRequestData:" + adRequestData.positionId);
                                state.resultCodes.put(adRequestData.requestId, 3);
                            }
                            // Code 3 stays stored for these ids, so when fillValidAds finds no
                            // models it reports 3 for them.
                            AdCacheManager.this.readCacheFlow(toFetch, state, false);
                        }
                    }, 1000);
                }
            }
            if (!toRead.isEmpty()) {
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdCacheManager.this.readCacheFlow(toRead, state, true);
                    }
                });
            }
        } else if (requestMode == 1 || requestMode == 4) {
            for (AdSource adRequestData : sources) {
                state.resultCodes.put(adRequestData.requestId, 0);
                state.pendingIds.add(Integer.valueOf(adRequestData.requestId));
            }
            state.doneCallback = new DoneCallback() {
                @Override
                public void onDone(List<AdSource> doneList) {
                    synchronized (this) {
                        for (AdSource source : doneList) {
                            state.pendingIds.remove(Integer.valueOf(source.requestId));
                        }
                        if (state.pendingIds.isEmpty()) {
                            AdCacheManager.this.fillValidAds(sources, state);
                        }
                    }
                }
            };
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    List missing = AdCacheManager.this.separateAds(sources, state);
                    // With nothing missing, the cached sources have already filled. Mode 4 stops
                    // here; mode 1 clears doneCallback and goes on to fetch the sources
                    // getPreRequestResult picks, after which onRequestFinished ends without a
                    // second fill.
                    if (missing.isEmpty()) {
                        if (requestMode == 4) {
                            return;
                        }
                        state.doneCallback = null;
                    }
                    List toFetch = new ArrayList(6);
                    for (AdSource adRequestData : sources) {
                        // Sources picked by getPreRequestResult are fetched even when cached;
                        // other cached sources are skipped.
                        if (!AdRequestPolicy.getPreRequestResult(adRequestData.requestId)) {
                            if (!missing.contains(adRequestData)) {
                                continue;
                            }
                            // Missing sources that needsRequest refuses get code 2, are not
                            // fetched and are no longer pending.
                            if (!AdRequestPolicy.needsRequest(adRequestData.requestId)) {
                                state.resultCodes.put(adRequestData.requestId, 2);
                                state.pendingIds.remove(Integer.valueOf(adRequestData.requestId));
                                continue;
                            }
                        }
                        toFetch.add(adRequestData);
                    }
                    // If some sources are missing but none are to be fetched, every missing one
                    // was refused above, so reporting them done lets the DoneCallback see an empty
                    // pending list and fill.
                    if (missing.isEmpty() || !toFetch.isEmpty()) {
                        AdCacheManager.this.forceUpdateFlow(toFetch, state);
                    } else {
                        state.doneCallback.onDone(missing);
                    }
                }
            });
        }
    }

    /**
     * Looks up the cached ad for the model. On a hit, phases 5, 6 and 10 update the store on the
     * calling thread, and the database write and phase report are posted; any other phase is only
     * reported. On a miss for an id not yet loaded, the load, a second lookup and the same steps
     * all run on the handler thread; a miss on an id already loaded does nothing.
     */
    public void reportAppPhase(final AdDisplayModel adDisplayModel, final int phase) {
        final UnifiedAdData adData = findUnifiedAdData(adDisplayModel);
        if (adData == null) {
            if (!this.cacheFlags.get(adDisplayModel.requestId, false)) {
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdSource adRequestData = new AdSource();
                        adRequestData.requestId = adDisplayModel.requestId;
                        // Checked again on the handler thread because an earlier task may have
                        // loaded the id after the first check.
                        if (!AdCacheManager.this.cacheFlags.get(adRequestData.requestId, false)) {
                            AdCacheManager.this.readDbAds(adRequestData);
                            AdCacheManager.this.cacheFlags.append(adRequestData.requestId, true);
                        }
                        UnifiedAdData adData = findUnifiedAdData(adDisplayModel);
                        if (adData != null) {
                            LogUtil.debug(AdCacheManager.this.TAG, "reportAppPhase() UnifiedAdData:" + adData + " phase=" + phase);
                            AdItem adItem = null;
                            if (phase == 5) {
                                adItem = AdCacheManager.this.adStore.recordPhase5(adData);
                            } else if (phase == 6) {
                                adItem = AdCacheManager.this.adStore.recordPhase6(adData);
                            } else if (phase == 10) {
                                adItem = AdCacheManager.this.adStore.recordPhase10(adData);
                            }
                            if (adItem != null) {
                                DbManager.getInstance().getAdDao().updateAdItem(adData.uniqueKey, adItem);
                            }
                            AdCacheManager.this.eventReporter.reportPhase(adData, phase);
                        }
                    }
                });
            }
            return;
        }
        LogUtil.debug(this.TAG, "reportAppPhase() UnifiedAdData:" + adData + " phase=" + phase);
        AdItem adItem = null;
        if (phase == 5) {
            adItem = this.adStore.recordPhase5(adData);
        } else if (phase == 6) {
            adItem = this.adStore.recordPhase6(adData);
        } else if (phase == 10) {
            adItem = this.adStore.recordPhase10(adData);
        }
        final AdItem phaseItem = adItem;
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (phaseItem != null) {
                    DbManager.getInstance().getAdDao().updateAdItem(adData.uniqueKey, phaseItem);
                }
                AdCacheManager.this.eventReporter.reportPhase(adData, phase);
            }
        });
    }

    /**
     * Wraps one source in a list, so it shares dedup and modes with getAds.
     */
    public void getAdsForOne(AdSource adRequestData, int requestMode, AdCallback adCallback) {
        List sources = new ArrayList(1);
        sources.add(adRequestData);
        getAds(sources, requestMode, adCallback);
    }

    /**
     * Same steps as the found path of reportAppPhase, but for ad data the caller already holds, so
     * no lookup or database load happens; openAdTarget calls it with phase 10.
     */
    public void reportUnifiedPhase(UnifiedAdData unifiedAdData, int phase) {
        LogUtil.debug(this.TAG, "reportAppPhase() UnifiedAdData:" + unifiedAdData + " phase=" + phase);
        AdItem adItem = null;
        if (phase == 5) {
            adItem = this.adStore.recordPhase5(unifiedAdData);
        } else if (phase == 6) {
            adItem = this.adStore.recordPhase6(unifiedAdData);
        } else if (phase == 10) {
            adItem = this.adStore.recordPhase10(unifiedAdData);
        }
        final AdItem phaseItem = adItem;
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (phaseItem != null) {
                    DbManager.getInstance().getAdDao().updateAdItem(unifiedAdData.uniqueKey, phaseItem);
                }
                AdCacheManager.this.eventReporter.reportPhase(unifiedAdData, phase);
            }
        });
    }

    /**
     * Records a show for the model's ad. The store's lastDisplayTime is copied into the cached
     * ad's predisplayTime, so later models built from that ad by convertToResult carry the new
     * value. The database update and a timed phase 3 report with the given delay are posted. A
     * miss is handled as in reportAppPhase.
     */
    public void onShowAd(final AdDisplayModel adDisplayModel, final long delay) {
        final UnifiedAdData adData = findUnifiedAdData(adDisplayModel);
        if (adData == null) {
            if (!this.cacheFlags.get(adDisplayModel.requestId, false)) {
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdSource adRequestData = new AdSource();
                        adRequestData.requestId = adDisplayModel.requestId;
                        if (!AdCacheManager.this.cacheFlags.get(adRequestData.requestId, false)) {
                            AdCacheManager.this.readDbAds(adRequestData);
                            AdCacheManager.this.cacheFlags.append(adRequestData.requestId, true);
                        }
                        UnifiedAdData adData = AdCacheManager.this.findUnifiedAdData(adDisplayModel);
                        if (adData != null) {
                            LogUtil.debug(AdCacheManager.this.TAG, "onShowAd() UnifiedAdData:" + adData);
                            AdItem adItem = AdCacheManager.this.adStore.recordShow(adData);
                            if (adItem != null) {
                                adData.predisplayTime = adItem.lastDisplayTime;
                                LogUtil.debug(AdCacheManager.this.TAG, "onShowAd() UnifiedAdData PreDisplaytime:" + adData.predisplayTime);
                                DbManager.getInstance().getAdDao().updateAdItem(adData.uniqueKey, adItem);
                            }
                            AdCacheManager.this.eventReporter.reportTimedPhase(adData, 3, delay);
                        }
                    }
                });
            }
            return;
        }
        LogUtil.debug(this.TAG, "onShowAd() UnifiedAdData:" + adData);
        final AdItem adItem = this.adStore.recordShow(adData);
        // Written on the calling thread, to the object shared through adCache.
        adData.predisplayTime = adItem.lastDisplayTime;
        LogUtil.debug(this.TAG, "onShowAd() UnifiedAdData PreDisplaytime:" + adData.predisplayTime);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adItem != null) {
                    DbManager.getInstance().getAdDao().updateAdItem(adData.uniqueKey, adItem);
                }
                AdCacheManager.this.eventReporter.reportTimedPhase(adData, 3, delay);
            }
        });
    }

    /**
     * Records a click and reports phase 4. When isReal, openAdTarget runs on the handler thread
     * before the database update. A miss is handled as in reportAppPhase, and the target is opened
     * only after the ad is found.
     */
    public void onClickAd(final AdDisplayModel adDisplayModel, final Bundle bundle, final boolean isReal) {
        final AdItem adItem;
        final UnifiedAdData adData = findUnifiedAdData(adDisplayModel);
        if (adData == null) {
            if (!this.cacheFlags.get(adDisplayModel.requestId, false)) {
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdSource adRequestData = new AdSource();
                        adRequestData.requestId = adDisplayModel.requestId;
                        if (!AdCacheManager.this.cacheFlags.get(adRequestData.requestId, false)) {
                            AdCacheManager.this.readDbAds(adRequestData);
                            AdCacheManager.this.cacheFlags.append(adRequestData.requestId, true);
                        }
                        UnifiedAdData adData = findUnifiedAdData(adDisplayModel);
                        if (adData != null) {
                            if (isReal) {
                                AdCacheManager.this.openAdTarget(adData, adDisplayModel, bundle);
                            }
                            LogUtil.debug(AdCacheManager.this.TAG, "onClickAd() UnifiedAdData:" + adData);
                            AdItem adItem = AdCacheManager.this.adStore.recordClick(adData);
                            if (adItem != null) {
                                DbManager.getInstance().getAdDao().updateAdItem(adData.uniqueKey, adItem);
                            }
                            AdCacheManager.this.eventReporter.reportPhase(adData, 4);
                        }
                    }
                });
            }
            return;
        }
        LogUtil.debug(this.TAG, "onClickAd() UnifiedAdData:" + adData);
        adItem = this.adStore.recordClick(adData);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReal) {
                    AdCacheManager.this.openAdTarget(adData, adDisplayModel, bundle);
                }
                if (adItem != null) {
                    DbManager.getInstance().getAdDao().updateAdItem(adData.uniqueKey, adItem);
                }
                AdCacheManager.this.eventReporter.reportPhase(adData, 4);
            }
        });
    }

    /**
     * Matches by uniqueKey within the list for the model's request id. Returns null for a null
     * model, an id with no list, or no match. It does not read the database, so callers load the
     * id first when cacheFlags shows it is not loaded.
     */
    public UnifiedAdData findUnifiedAdData(AdDisplayModel adDisplayModel) {
        if (adDisplayModel == null) {
            return null;
        }
        UnifiedAdData unifiedAdData = null;
        synchronized (this.adCache) {
            List<UnifiedAdData> cached = this.adCache.get(adDisplayModel.requestId);
            if (cached != null) {
                for (UnifiedAdData candidate : cached) {
                    if (candidate.uniqueKey.equals(adDisplayModel.uniqueKey)) {
                        unifiedAdData = candidate;
                        break;
                    }
                }
            }
        }
        String name = null;
        if (unifiedAdData != null) {
            name = unifiedAdData.adName;
        }
        LogUtil.debug(this.TAG, "findUnifiedAdData() " + name);
        return unifiedAdData;
    }

    /**
     * Stores the application context of the one passed in, creates the helpers and an empty cache,
     * then starts the worker thread.
     */
    public AdCacheManager(Context context) {
        LogUtil.info(this.TAG, "CacheMgr()");
        this.mContext = context.getApplicationContext();
        this.adFetcher = new AdFetcher();
        this.adStore = new AdStore();
        this.eventReporter = new AdEventDispatcher();
        this.adCache = new SparseArray();
        // The thread is named after the class and started before getLooper is called, since
        // getLooper returns null for a thread that is not alive.
        HandlerThread handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        this.mHandler = new Handler(handlerThread.getLooper());
    }
}
