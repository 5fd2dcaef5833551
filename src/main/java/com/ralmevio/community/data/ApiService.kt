/*
 * Declares the backend HTTP routes the app calls as Retrofit suspend functions, grouped by feature
 * area. Retrofit builds the implementation from the annotations. Each call suspends until the
 * response body has been decoded into the declared type by the converter the Retrofit instance was
 * built with. Paths have no leading slash, so they resolve relative to the base URL's path instead
 * of replacing it. Except for deleteResourceComment, every method returns a body type directly, so
 * a non-2xx status comes back as a thrown HttpException that callers must catch.
 */
package com.ralmevio.community.data

import com.ralmevio.community.ui.common.CloudMedal
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** Retrofit 接口 — 涵盖后端全部路由模块 */
interface ApiService {

    // ───────────────────────── auth ─────────────────────────
    @POST("api/auth/send_code")
    suspend fun sendCode(@Body body: SendCodeIn): OkMsg

    /**
     * Login and register both decode into TokenOut, so one code path can handle the token from
     * either. No method here declares a header parameter, so no credential is passed per call
     * through this interface.
     */
    @POST("api/auth/login")
    suspend fun login(@Body body: LoginIn): TokenOut

    @POST("api/auth/register")
    suspend fun register(@Body body: RegisterIn): TokenOut

    @POST("api/auth/reset_password")
    suspend fun resetPassword(@Body body: ResetPasswordIn): OkMsg

    /**
     * Reads api/auth/me, while profile() reads api/users/me. Both decode into UserOut, so either
     * can refresh the current user model.
     */
    @GET("api/auth/me")
    suspend fun me(): UserOut

    // 图形验证码（发码、Agg 登录/绑定前先答题）
    @GET("api/auth/captcha")
    suspend fun getCaptcha(): CaptchaOut

    // 扫码登录：确认二维码里的登录地址
    @POST("api/auth/qr_confirm")
    suspend fun qrConfirm(@Body body: QrConfirmIn): OkMsg

    // 在线心跳
    @POST("api/users/heartbeat")
    suspend fun heartbeat(): HeartbeatOut

    // ─────────────── agg 第三方登录 / 绑定（QQ、GitHub） ───────────────
    /** 答对验证码后拿到 pt，再用浏览器打开聚合登录页 */
    @POST("api/agg/pass")
    suspend fun aggPass(@Body body: AggPassIn): AggPassOut

    /**
     * Registration through the third-party route also returns its own result type, AggRegisterOut,
     * rather than the TokenOut used by the password login and register routes.
     */
    @POST("api/agg/register")
    suspend fun aggRegister(@Body body: AggRegisterIn): AggRegisterOut

    @GET("api/agg/binds")
    suspend fun aggBinds(): AggBindsOut

    /**
     * Binding returns AggBindStartOut, a different type from the AggBindsOut listing. Unbinding
     * returns only OkMsg, so the caller has to call aggBinds() again to see the new state.
     */
    @POST("api/agg/bind")
    suspend fun aggBind(@Body body: AggBindIn): AggBindStartOut

    @POST("api/agg/unbind")
    suspend fun aggUnbind(@Body body: AggUnbindIn): OkMsg

    // ───────────────────────── users ────────────────────────
    @GET("api/users/me")
    suspend fun profile(): UserOut

    /**
     * Returns the updated UserOut, so the caller can replace its cached user without a separate
     * profile() call.
     */
    @PUT("api/users/me")
    suspend fun updateProfile(@Body body: ProfileUpdateIn): UserOut

    @Multipart
    @POST("api/users/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): UserOut

    /**
     * Image, video, app and tool uploads decode into UploadResult. The avatar upload returns
     * UserOut and the channel avatar upload returns Channel, so the result type shows what the
     * caller can refresh.
     */
    @Multipart
    @POST("api/users/images")
    suspend fun uploadImage(@Part file: MultipartBody.Part): UploadResult

    /** 发帖视频（会员） */
    @Multipart
    @POST("api/users/videos")
    suspend fun uploadVideo(@Part file: MultipartBody.Part): UploadResult

    /**
     * These account-change routes return only OkMsg and no user data, so new values are visible
     * only after another profile() or me() call.
     */
    @POST("api/users/change_username")
    suspend fun changeUsername(@Body body: ChangeUsernameIn): OkMsg

    @POST("api/users/change_password")
    suspend fun changePassword(@Body body: ChangePasswordIn): OkMsg

    @POST("api/users/change_email")
    suspend fun changeEmail(@Body body: ChangeEmailIn): OkMsg

    @POST("api/users/delete_account")
    suspend fun deleteAccount(@Body body: DeleteAccountIn): OkMsg

    /**
     * Uses PUT, while the neighbouring account routes use POST.
     */
    @PUT("api/users/chat_setting")
    suspend fun chatSetting(@Body body: ChatSettingIn): OkMsg

    // ─────────────────────── moments ────────────────────────
    @GET("api/moments")
    suspend fun moments(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): List<MomentOut>

    /**
     * Paging is offset based. At the default limit of 20, the third page is offset 40.
     * likedMoments defaults to 30 per page, so its third page is offset 60.
     */
    @GET("api/moments/mine")
    suspend fun myMoments(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): List<MomentOut>

    @GET("api/moments/liked")
    suspend fun likedMoments(
        @Query("limit") limit: Int = 30,
        @Query("offset") offset: Int = 0
    ): List<MomentOut>

    /**
     * An Int path value is written as its decimal string, so id 42 requests api/moments/42.
     */
    @GET("api/moments/{id}")
    suspend fun momentDetail(@Path("id") id: Int): MomentOut

    @POST("api/moments")
    suspend fun createMoment(@Body body: MomentCreateIn): MomentOut

    @DELETE("api/moments/{id}")
    suspend fun deleteMoment(@Path("id") id: Int): OkMsg

    /**
     * likeComment and likeResource return the same LikeResult type, so one handler can process the
     * result of all three.
     */
    @POST("api/moments/{id}/like")
    suspend fun likeMoment(@Path("id") id: Int): LikeResult

    @GET("api/moments/{id}/comments")
    suspend fun comments(@Path("id") id: Int): List<CommentOut>

    /**
     * Combines a path id with a JSON body. The created CommentOut comes back, so the caller does
     * not need to refetch comments().
     */
    @POST("api/moments/{id}/comments")
    suspend fun createComment(
        @Path("id") id: Int,
        @Body body: CommentCreateIn
    ): CommentOut

    /**
     * Delete and like address a comment by its own cid under api/moments/comments, so the moment
     * id is not needed.
     */
    @DELETE("api/moments/comments/{cid}")
    suspend fun deleteComment(@Path("cid") cid: Int): OkMsg

    @POST("api/moments/comments/{cid}/like")
    suspend fun likeComment(@Path("cid") cid: Int): LikeResult

    // 动态打赏（金币）
    @POST("api/moments/{id}/tip")
    suspend fun tipMoment(@Path("id") id: Int, @Body body: TipReq): TipResult

    /**
     * The summary is read with a GET on the plural tips, while tipMoment posts to the singular
     * tip. Both take the moment id.
     */
    @GET("api/moments/{id}/tips")
    suspend fun tipSummary(@Path("id") id: Int): TipSummary

    // ───────────────────────── chat ─────────────────────────
    @GET("api/chat/friends")
    suspend fun friends(): List<FriendOut>

    @GET("api/chat/friend/requests")
    suspend fun friendRequests(): List<FriendReqOut>

    @POST("api/chat/friend/request")
    suspend fun sendFriendRequest(@Body body: FriendRequestIn): OkMsg

    /**
     * Accept and reject send no body. The given id goes straight into the path.
     */
    @POST("api/chat/friend/accept/{id}")
    suspend fun acceptFriend(@Path("id") id: Int): OkMsg

    @POST("api/chat/friend/reject/{id}")
    suspend fun rejectFriend(@Path("id") id: Int): OkMsg

    @GET("api/chat/conversations")
    suspend fun conversations(): List<ChatConvOut>

    @GET("api/chat/blacklist")
    suspend fun blacklist(): List<BlackUser>

    @GET("api/chat/pins")
    suspend fun pins(): PinsOut

    @GET("api/chat/messages/{peerId}")
    suspend fun messages(
        @Path("peerId") peerId: Int,
        @Query("limit") limit: Int = 100,
        @Query("before_id") beforeId: Int = 0
    ): List<ChatMsgOut>

    /**
     * Returns the stored ChatMsgOut. forward() posts the same ChatSendIn body, keyed by the
     * message id in its path.
     */
    @POST("api/chat/send")
    suspend fun sendMessage(@Body body: ChatSendIn): ChatMsgOut

    @POST("api/chat/recall/{msgId}")
    suspend fun recall(@Path("msgId") msgId: Int): OkMsg

    /**
     * Block and unblock share api/chat/blacklist/{uid} and differ only in POST versus DELETE. Pin
     * and unpin follow the same pattern on api/chat/pins/{uid}.
     */
    @POST("api/chat/blacklist/{uid}")
    suspend fun block(@Path("uid") uid: Int): BlockedResult

    @DELETE("api/chat/blacklist/{uid}")
    suspend fun unblock(@Path("uid") uid: Int): BlockedResult

    @POST("api/chat/pins/{uid}")
    suspend fun pin(@Path("uid") uid: Int): PinnedResult

    @DELETE("api/chat/pins/{uid}")
    suspend fun unpin(@Path("uid") uid: Int): PinnedResult

    @GET("api/chat/unread_total")
    suspend fun unreadTotal(): UnreadCount

    /**
     * Retrofit URL-encodes the username into the path. A slash or space in a name becomes %2F or
     * %20 and does not change the route.
     */
    @GET("api/chat/user/{username}")
    suspend fun userInfo(@Path("username") username: String): UserLevelOut

    /**
     * q is URL-encoded as a query value. An empty q is still sent, because only null values are
     * dropped.
     */
    @GET("api/chat/search")
    suspend fun searchUsers(@Query("q") q: String): List<UserLevelOut>

    @POST("api/chat/forward/{msgId}")
    suspend fun forward(
        @Path("msgId") msgId: Int,
        @Body body: ChatSendIn
    ): ChatMsgOut

    // ───────────────────────── apps ─────────────────────────
    @GET("api/apps")
    suspend fun apps(
        @Query("q") q: String = "",
        @Query("category") category: String = "",
        @Query("limit") limit: Int = 30,
        @Query("offset") offset: Int = 0
    ): List<AppOut>

    @GET("api/apps/{id}")
    suspend fun appDetail(@Path("id") id: Int): AppOut

    // 应用评论
    @GET("api/apps/{id}/comments")
    suspend fun appComments(@Path("id") id: Int): List<AppCommentOut>

    /**
     * Like createComment, the body is serialized by the converter and the saved AppCommentOut is
     * returned to the caller.
     */
    @POST("api/apps/{id}/comments")
    suspend fun addAppComment(
        @Path("id") id: Int,
        @Body body: AppCommentIn
    ): AppCommentOut

    // 下载计数
    @POST("api/apps/{id}/download")
    suspend fun recordDownload(@Path("id") id: Int): DownloadResult

    // 订阅应用（等待管理员开通下载权限）
    @POST("api/apps/{id}/subscribe")
    suspend fun subscribeApp(@Path("id") id: Int): OkMsg

    // 版本检查
    @GET("api/app/version")
    suspend fun appVersion(): VersionInfo

    @POST("api/apps")
    suspend fun createApp(@Body body: AppCreateIn): AppOut

    @GET("api/apps/mine")
    suspend fun myApps(): List<AppOut>

    /**
     * Takes no paging or filter parameters, unlike apps(), so the result arrives as a single list.
     */
    @GET("api/apps/pending")
    suspend fun pendingApps(): List<AppOut>

    /**
     * approve and reason travel as query parameters on a POST that has no body. reviewApp(id)
     * alone therefore sends approve=true plus the default reason.
     */
    @POST("api/apps/{id}/review")
    suspend fun reviewApp(
        @Path("id") id: Int,
        @Query("approve") approve: Boolean = true,
        @Query("reason") reason: String = ""
    ): OkMsg

    /**
     * Each of the three app upload routes takes a single file part and decodes into UploadResult.
     */
    @Multipart
    @POST("api/apps/upload_icon")
    suspend fun uploadAppIcon(@Part file: MultipartBody.Part): UploadResult

    @Multipart
    @POST("api/apps/upload_shot")
    suspend fun uploadAppShot(@Part file: MultipartBody.Part): UploadResult

    @Multipart
    @POST("api/apps/upload_apk")
    suspend fun uploadAppApk(@Part file: MultipartBody.Part): UploadResult

    // ──────────────────────── tools 工具箱 ────────────────────────
    @GET("api/tools")
    suspend fun tools(): List<ToolOut>

    @GET("api/tools/{id}")
    suspend fun toolDetail(@Path("id") id: Int): ToolOut

    @POST("api/tools")
    suspend fun createTool(@Body body: ToolCreateIn): ToolOut

    /**
     * Mirrors the app uploads: one unnamed file part, with the result decoded into UploadResult.
     */
    @Multipart
    @POST("api/tools/upload_cover")
    suspend fun uploadToolCover(@Part file: MultipartBody.Part): UploadResult

    // ──────────────────────── social ────────────────────────
    @POST("api/social/follow/{user_id}")
    suspend fun toggleFollow(@Path("user_id") userId: Int): FollowResult

    @GET("api/social/user/{user_id}")
    suspend fun socialUser(@Path("user_id") userId: Int): SocialUserOut

    /**
     * No parameter selects a user, so the server alone decides whose followers and following are
     * listed.
     */
    @GET("api/social/followers")
    suspend fun myFollowers(): List<CardUserOut>

    @GET("api/social/following")
    suspend fun myFollowing(): List<CardUserOut>

    @POST("api/social/report")
    suspend fun report(@Body body: ReportIn): OkMsg

    /**
     * Returns a plain List<String>, not a model type.
     */
    @GET("api/social/report/reasons")
    suspend fun reportReasons(): List<String>

    // ---- 私信 PM ----
    @GET("api/social/pm/conversations")
    suspend fun pmConversations(): List<PrivateConvOut>

    /**
     * pmHistory takes no limit or offset, so whatever history the server sends arrives in one
     * list.
     */
    @GET("api/social/pm/{user_id}")
    suspend fun pmHistory(@Path("user_id") userId: Int): List<PrivateMsgOut>

    @POST("api/social/pm/{user_id}")
    suspend fun sendPm(
        @Path("user_id") userId: Int,
        @Body body: PrivateMsgIn
    ): PrivateMsgOut

    /**
     * pmUnread, unreadTotal and notifyUnread hit different routes but all decode into UnreadCount.
     * Each count has to be fetched separately.
     */
    @GET("api/social/pm/unread/count")
    suspend fun pmUnread(): UnreadCount

    // ---- 私信红包 ----
    @POST("api/social/redpacket")
    suspend fun sendRedPacket(@Body body: RedPacketSendIn): RedPacketSendOut

    @GET("api/social/redpacket/{id}")
    suspend fun getRedPacket(@Path("id") id: Int): RedPacketOut

    /**
     * Opening uses POST while reading uses GET. Both decode into RedPacketOut, so the opened state
     * can replace the fetched one.
     */
    @POST("api/social/redpacket/{id}/open")
    suspend fun openRedPacket(@Path("id") id: Int): RedPacketOut

    // ──────────────────────── notifications ────────────────────────
    @GET("api/notifications")
    suspend fun notifications(
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): NotificationListOut

    @GET("api/notifications/unread_count")
    suspend fun notifyUnread(): UnreadCount

    @POST("api/notifications/{id}/read")
    suspend fun readOne(@Path("id") id: Int): OkMsg

    @POST("api/notifications/read_all")
    suspend fun readAll(): OkMsg

    @POST("api/notifications/clear")
    suspend fun clearNotifications(): OkMsg

    /**
     * Deletes a single notification with DELETE. clearNotifications uses a POST that carries no
     * id.
     */
    @DELETE("api/notifications/{id}")
    suspend fun deleteNotification(@Path("id") id: Int): OkMsg

    /**
     * Returns PinnedResult, the same type the chat pin and unpin routes return.
     */
    @POST("api/notifications/{id}/pin")
    suspend fun pinNotification(@Path("id") id: Int): PinnedResult

    // ──────────────────────── channels ────────────────────────
    @GET("api/channels")
    suspend fun channels(@Query("q") q: String = ""): List<Channel>

    @GET("api/channels/joined")
    suspend fun joinedChannels(): List<Channel>

    @GET("api/channels/mine")
    suspend fun myChannels(): List<Channel>

    @GET("api/channels/{cid}")
    suspend fun channelDetail(@Path("cid") cid: Int): Channel

    @POST("api/channels")
    suspend fun createChannel(@Body body: ChannelCreateIn): Channel

    /**
     * Joining and leaving use this one POST, and JoinResult reports the outcome.
     */
    @POST("api/channels/{cid}/join")
    suspend fun toggleJoin(@Path("cid") cid: Int): JoinResult

    /**
     * Mixes a path id with a multipart file part. The updated Channel is returned.
     */
    @Multipart
    @POST("api/channels/{cid}/avatar")
    suspend fun uploadChannelAvatar(
        @Path("cid") cid: Int,
        @Part file: MultipartBody.Part
    ): Channel

    /**
     * Channel posts are served under api/moments/channel/{cid}, not under api/channels, and use
     * the same offset paging as moments().
     */
    @GET("api/moments/channel/{cid}")
    suspend fun channelMoments(
        @Path("cid") cid: Int,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): List<MomentOut>

    /**
     * Searching inside a channel sends q plus offset paging, at 30 per page by default.
     */
    @GET("api/channels/{cid}/search")
    suspend fun searchChannelMoments(
        @Path("cid") cid: Int,
        @Query("q") q: String,
        @Query("limit") limit: Int = 30,
        @Query("offset") offset: Int = 0
    ): List<MomentOut>

    // ──────────────────────── search ────────────────────────
    @GET("api/search/moments")
    suspend fun searchMoments(
        @Query("q") q: String,
        @Query("limit") limit: Int = 30,
        @Query("offset") offset: Int = 0
    ): List<MomentOut>

    /**
     * Like searchMoments, this defaults to 30 per page, so the second page is offset 30.
     */
    @GET("api/search/channels")
    suspend fun searchChannels(
        @Query("q") q: String,
        @Query("limit") limit: Int = 30,
        @Query("offset") offset: Int = 0
    ): List<Channel>

    // ──────────────────────── tasks ────────────────────────
    @GET("api/tasks/me")
    suspend fun tasks(): TaskListOut

    /**
     * Decodes into UserLevelOut, the same type returned by userInfo and searchUsers.
     */
    @GET("api/tasks/me/level")
    suspend fun myLevel(): UserLevelOut

    @POST("api/tasks/sign")
    suspend fun sign(): SignResult

    /**
     * Calls the same GET api/tasks/me route as tasks() and decodes into the same TaskListOut.
     */
    @GET("api/tasks/me")
    suspend fun taskMe(): TaskListOut

    /** 排行榜：type 如 sign / level，range 如 all / week */
    @GET("api/tasks/rank")
    suspend fun taskRank(
        @Query("type") type: String,
        @Query("range") range: String = "all",
        @Query("limit") limit: Int = 50
    ): RankOut

    // ───────────────────────── vip ─────────────────────────
    @GET("api/vip/me")
    suspend fun vipMe(): VipInfo

    /**
     * Returns the updated VipInfo, so no separate vipMe() call is needed after buying.
     */
    @POST("api/vip/buy")
    suspend fun buyVip(@Body body: VipBuyIn): VipInfo

    @Multipart
    @POST("api/vip/upload_bg")
    suspend fun uploadVipBg(@Part file: MultipartBody.Part): BgResult

    /**
     * Removal sends DELETE to api/vip/bg with no id and no body.
     */
    @DELETE("api/vip/bg")
    suspend fun removeVipBg(): OkMsg

    @GET("api/vip/bubbles")
    suspend fun bubbles(): List<BubbleStyle>

    /**
     * The map body is serialized by the converter as a JSON object whose keys are the map keys.
     */
    @POST("api/vip/bubble")
    suspend fun setBubble(@Body body: Map<String, String>): OkMsg

    // ───────────────────── wallet 钱包 / 金币 ─────────────────────
    @GET("api/wallet")
    suspend fun wallet(): WalletInfo

    /** 金币账户：余额、收支合计与流水 */
    @GET("api/wallet/account")
    suspend fun tipAccount(): AccountInfo

    @GET("api/wallet/swap")
    suspend fun swapInfo(): SwapInfo

    /**
     * The GET and POST share the path api/wallet/swap. The GET returns SwapInfo, and the POST
     * sends a SwapReq and returns SwapResult.
     */
    @POST("api/wallet/swap")
    suspend fun swap(@Body body: SwapReq): SwapResult

    // ───────────────────── shop 头像框 / 勋章 ─────────────────────
    @GET("api/shop/frames")
    suspend fun frames(): List<FrameOut>

    @POST("api/shop/frames/{id}/buy")
    suspend fun buyFrame(@Path("id") id: Int): FrameOut

    /** id = 0 表示摘下当前头像框 */
    @POST("api/shop/frames/{id}/wear")
    suspend fun wearFrame(@Path("id") id: Int): OkMsg

    /**
     * CloudMedal is the only result type here imported from the ui.common package rather than the
     * data package.
     */
    @GET("api/shop/medals")
    suspend fun medalList(): List<CloudMedal>

    @GET("api/shop/medals/mine")
    suspend fun medalMine(): MedalMineOut

    @POST("api/shop/medals/buy")
    suspend fun medalBuy(@Body body: MedalBuyIn): MedalBuyOut

    /**
     * Purchase and wear each have their own input and output types, MedalBuyIn/MedalBuyOut and
     * MedalWearIn/MedalWearOut.
     */
    @POST("api/shop/medals/wear")
    suspend fun medalWear(@Body body: MedalWearIn): MedalWearOut

    /** 申请称呼，返回审核状态 */
    @POST("api/shop/medals/honor")
    suspend fun submitHonor(@Body body: HonorIn): HonorOut

    // ───────────────────── redeem 兑换码 / 站内信 ─────────────────────
    @POST("api/redeem")
    suspend fun redeem(@Body body: RedeemBody): RedeemResult

    @GET("api/redeem/history")
    suspend fun redeemHistory(): List<RedeemRecord>

    /**
     * These messages come from api/messages, separate from both the chat routes and the private
     * message routes.
     */
    @GET("api/messages")
    suspend fun directMessages(): List<DirectMsg>

    @POST("api/messages/{id}/read")
    suspend fun readMessage(@Path("id") id: Int): OkMsg

    // ───────────────────── resources 资源市场 ─────────────────────
    /** page 从 1 开始 */
    @GET("api/resources")
    suspend fun resources(
        @Query("q") query: String = "",
        @Query("category") category: String = "",
        @Query("difficulty") difficulty: String = "",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ResourceListOut

    @GET("api/resources/categories")
    suspend fun resCategories(): ResCategoriesOut

    @GET("api/resources/mine")
    suspend fun myResources(): ResourceMineOut

    @GET("api/resources/{id}")
    suspend fun resourceDetail(@Path("id") id: Int): ResourceOut

    @POST("api/resources")
    suspend fun createResource(@Body body: ResourceCreateIn): ResourceOut

    /**
     * A POST that returns ResDownloadOut, where the app route recordDownload returns
     * DownloadResult.
     */
    @POST("api/resources/{id}/download")
    suspend fun resDownload(@Path("id") id: Int): ResDownloadOut

    /** 付费资源：扣金币解锁 */
    @POST("api/resources/{id}/unlock")
    suspend fun resUnlock(@Path("id") id: Int): ResUnlockOut

    /**
     * Uses ResTipIn as its body, where tipMoment uses TipReq. Both decode into TipResult.
     */
    @POST("api/resources/{id}/tip")
    suspend fun resTip(@Path("id") id: Int, @Body body: ResTipIn): TipResult

    @POST("api/resources/{id}/like")
    suspend fun likeResource(@Path("id") id: Int): LikeResult

    @GET("api/resources/{id}/comments")
    suspend fun resourceComments(@Path("id") id: Int): List<ResourceCommentOut>

    @POST("api/resources/{id}/comments")
    suspend fun addResourceComment(@Path("id") id: Int, @Body body: ResourceCommentIn): ResourceCommentOut

    /**
     * Returning Response<Unit> means a non-2xx status does not throw. The caller has to check
     * isSuccessful() or code(), and any response body is discarded.
     */
    @DELETE("api/resources/comments/{cid}")
    suspend fun deleteResourceComment(@Path("cid") cid: Int): Response<Unit>

    // ───────────────────── announcement ─────────────────────
    @GET("api/announcements")
    suspend fun announcements(): List<AnnouncementOut>

    // 广告位
    @GET("api/ads")
    suspend fun ads(): List<AdOut>

    // FAQ 帮助中心
    @GET("api/faqs")
    suspend fun faqs(@Query("category") category: String = ""): List<FaqOut>

    // 开屏广告
    @GET("api/splash")
    suspend fun getSplash(): SplashResp

    // 签发游戏 token
    @POST("api/game/issue_token")
    suspend fun issueGameToken(): GameTokenOut

}
