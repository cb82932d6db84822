/*
 * Declares the server endpoints as Retrofit suspend functions, grouped by area: auth, user, CET
 * papers and units, study-data sync, VIP and payment, feedback and updates. Retrofit resolves each
 * relative path against the base URL, encodes @Body values through its converter and appends
 * @Query values to the URL. A call returns the parsed envelope on a 2xx answer and throws
 * HttpException otherwise, so callers handle both the code and exceptions. The path
 * member/user/get backs two functions that differ only in whether data may be null.
 */
package api

import com.ixdalix.kaoyan.bean.AppUpdateInfo
import com.ixdalix.kaoyan.bean.BaseResponse
import com.ixdalix.kaoyan.bean.CetBankedClozeData
import com.ixdalix.kaoyan.bean.CetListeningData
import com.ixdalix.kaoyan.bean.CetMatchingData
import com.ixdalix.kaoyan.bean.CetPaperData
import com.ixdalix.kaoyan.bean.CetPaperSummary
import com.ixdalix.kaoyan.bean.CetPassageData
import com.ixdalix.kaoyan.bean.CetSpeech
import com.ixdalix.kaoyan.bean.CetStudyData
import com.ixdalix.kaoyan.bean.CetTranslationData
import com.ixdalix.kaoyan.bean.CetWritingData
import com.ixdalix.kaoyan.bean.FeedbackCreateRequest
import com.ixdalix.kaoyan.bean.LoginData
import com.ixdalix.kaoyan.bean.LoginRequest
import com.ixdalix.kaoyan.bean.OneClickLoginRequest
import com.ixdalix.kaoyan.bean.PayOrderStatusData
import com.ixdalix.kaoyan.bean.PayOrderSubmitData
import com.ixdalix.kaoyan.bean.PayOrderSubmitRequest
import com.ixdalix.kaoyan.bean.ResetPasswordRequest
import com.ixdalix.kaoyan.bean.SmsLoginRequest
import com.ixdalix.kaoyan.bean.SmsSendCodeRequest
import com.ixdalix.kaoyan.bean.UpdatePasswordRequest
import com.ixdalix.kaoyan.bean.UserData
import com.ixdalix.kaoyan.bean.UserUpdateRequest
import com.ixdalix.kaoyan.bean.VipOrderCreateData
import com.ixdalix.kaoyan.bean.VipOrderCreateRequest
import com.ixdalix.kaoyan.bean.VipOrderPageData
import com.ixdalix.kaoyan.bean.VipPlan
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The app's server API (relative to the base URL that ends in /app-api/). Every call answers the
 * envelope BaseResponse; code 0 is success. The token refresh (POST member/auth/refresh-token) is
 * not here: AuthRepository sends it with a bare client.
 */
interface ApiService {

    // ── member/auth ──
    @POST("member/auth/login")
    suspend fun login(@Body request: LoginRequest): BaseResponse<LoginData>

    /**
     * smsLogin and oneClickLogin answer the same LoginData as login; only the request body
     * differs.
     */
    @POST("member/auth/sms-login")
    suspend fun smsLogin(@Body request: SmsLoginRequest): BaseResponse<LoginData>

    @POST("member/auth/one-click-login")
    suspend fun oneClickLogin(@Body request: OneClickLoginRequest): BaseResponse<LoginData>

    /** scene 1 = login, 4 = reset password. */
    @POST("member/auth/send-sms-code")
    suspend fun sendSmsCode(@Body request: SmsSendCodeRequest): BaseResponse<Any?>

    /**
     * resetPassword and logout carry no user data back, and logout sends no body at all.
     */
    @POST("member/auth/reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): BaseResponse<Boolean>

    @POST("member/auth/logout")
    suspend fun logout(): BaseResponse<Any?>

    // ── member/user ──
    @GET("member/user/get")
    suspend fun getUserInfo(): BaseResponse<UserData>

    /** The signed-in user again, after a payment. */
    @GET("member/user/get")
    suspend fun warmUp(): BaseResponse<UserData?>

    /** The user that an access token belongs to. */
    @GET("member/user/get-by-token")
    suspend fun getUserToken(@Query("token") token: String): BaseResponse<UserData?>

    /**
     * updateUser and updatePassword use PUT; updatePassword's data is typed Boolean?, so a
     * successful envelope may carry no data.
     */
    @PUT("member/user/update")
    suspend fun updateUser(@Body request: UserUpdateRequest): BaseResponse<Boolean>

    @PUT("member/user/update-password")
    suspend fun updatePassword(@Body request: UpdatePasswordRequest): BaseResponse<Boolean?>

    /** Answers the URL of the stored image. */
    @Multipart
    @POST("member/user/upload-avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): BaseResponse<String>

    // ── CET catalogue ──
    @GET("cet/paper/list")
    suspend fun fetchPaperList(): BaseResponse<List<CetPaperSummary>>

    /**
     * The ids travel as query strings: fetchPaperDetail("p1") requests cet/paper/get?paperId=p1.
     */
    @GET("cet/paper/get")
    suspend fun fetchPaperDetail(@Query("paperId") paperId: String): BaseResponse<CetPaperData>

    /**
     * The six unit getters share one shape, a passageId query, and differ only in path and the
     * data class parsed.
     */
    @GET("cet/reading/get")
    suspend fun getReadingPassage(@Query("passageId") passageId: String): BaseResponse<CetPassageData>

    @GET("cet/listening/get")
    suspend fun getListening(@Query("passageId") passageId: String): BaseResponse<CetListeningData>

    @GET("cet/matching/get")
    suspend fun getCetMatchingPlan(@Query("passageId") passageId: String): BaseResponse<CetMatchingData>

    @GET("cet/banked/get")
    suspend fun getCloze(@Query("passageId") passageId: String): BaseResponse<CetBankedClozeData>

    @GET("cet/translation/get")
    suspend fun getTranslationText(@Query("passageId") passageId: String): BaseResponse<CetTranslationData>

    @GET("cet/writing/get")
    suspend fun fetchWritingPrompt(@Query("passageId") passageId: String): BaseResponse<CetWritingData>

    /** The recorded-speech clip index of a passage (voices → audio URL and clip spans). */
    @GET("cet/speech")
    suspend fun fetchSpeech(@Query("passageId") passageId: String): BaseResponse<CetSpeech>

    // ── study data sync ──
    @GET("cet/study-data/get")
    suspend fun getStudyData(): BaseResponse<CetStudyData>

    /**
     * uploadStudyData posts the same CetStudyData type that getStudyData answers.
     */
    @POST("cet/study-data/save")
    suspend fun uploadStudyData(@Body data: CetStudyData): BaseResponse<Boolean>

    /**
     * The raw String body is encoded by whichever converter the Retrofit instance carries.
     */
    @POST("cet/text/save")
    suspend fun saveText(@Body text: String): BaseResponse<Boolean>

    /** Server time in ms. */
    @GET("system/time")
    suspend fun fetch(): BaseResponse<Long>

    // ── VIP and pay ──
    @GET("cet/vip/status")
    suspend fun cetVipStatus(): BaseResponse<UserData>

    /**
     * getVipPlans answers every plan in one envelope, with no paging, unlike getVipOrders.
     */
    @GET("cet/vip/plans")
    suspend fun getVipPlans(): BaseResponse<List<VipPlan>>

    @POST("cet/vip/order/create")
    suspend fun createVipOrder(@Body request: VipOrderCreateRequest): BaseResponse<VipOrderCreateData>

    /**
     * Paging goes in the query: pageNo 2 and pageSize 10 request
     * cet/vip/order/page?pageNo=2&pageSize=10.
     */
    @GET("cet/vip/order/page")
    suspend fun getVipOrders(@Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): BaseResponse<VipOrderPageData>

    /**
     * The status is read back through fetchWithDelay with a Long id and a sync flag, for example
     * ?id=42&sync=true; its data may be null.
     */
    @POST("pay/order/submit")
    suspend fun submitPayOrder(@Body request: PayOrderSubmitRequest): BaseResponse<PayOrderSubmitData>

    /** Pay-order status: 0 waiting, 10 paid, 20 refunded, 30 closed. */
    @GET("pay/order/get")
    suspend fun fetchWithDelay(@Query("id") id: Long, @Query("sync") sync: Boolean): BaseResponse<PayOrderStatusData?>

    // ── other ──
    @POST("cet/feedback/create")
    suspend fun submitFeedback(@Body request: FeedbackCreateRequest): BaseResponse<Boolean>

    /** Update info for the installed version code. */
    @GET("app/update/check")
    suspend fun checkUpdate(@Query("versionCode") versionCode: Int): BaseResponse<AppUpdateInfo>
}
