/*
 * Holds the app's fixed composable lambdas as fields of one object, so each lambda is created once
 * and the same instance is passed on every recomposition, letting Compose treat these slot
 * arguments as unchanged. appWithTheme is the root: it wraps appEntry in MangTheme, and appEntry
 * obtains the AppModel and hands it to MangApp. The other fields are headers, button labels, empty
 * states and info cards. Their receiver type decides where each fits: RowScope for button-style
 * content rows, LazyItemScope for lazy list items, ColumnScope for card bodies, and no receiver
 * for plain label or title slots.
 */
package com.zenvalio.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RestaurantMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * None of these lambdas captures an outside value, so one instance per field serves every call
 * site.
 */
internal object ComposableSingletons {
    /**
     * viewModel() returns the AppModel scoped to the nearest ViewModelStoreOwner, so the same
     * instance comes back across recompositions and configuration changes instead of being rebuilt
     * each time this lambda runs.
     */
    internal val appEntry: @Composable (() -> Unit) = {
        val viewModel: AppModel = viewModel()
        MangApp(viewModel = viewModel)
    }
    internal val appWithTheme: @Composable (() -> Unit) = {
        MangTheme {
            // appEntry is called inside the MangTheme block rather than beside it, which places
            // the whole app under whatever theme MangTheme provides.
            appEntry()
        }
    }
    /**
     * Top bar content: the brand image, the app name and a test-build tag in one row.
     */
    internal val brandHeader: @Composable (() -> Unit) = {
        Column(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 20.dp, vertical = 12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // The 36 dp image is loaded from the brand_mark drawable and has a content
                // description, so screen readers announce it.
                Image(painter = painterResource(R.drawable.brand_mark), contentDescription = "Mang Fit 品牌標誌", modifier = Modifier.size(36.dp))
                Spacer(modifier = Modifier.width(10.dp))
                Text(text = "Mang Fit", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                // The weighted Spacer takes all the width left after the fixed-size children and
                // pushes the tag text to the row's end; without it the tag would sit right after
                // the name. weight is only available in RowScope, which is why it sits inside this
                // Row.
                Spacer(modifier = Modifier.weight(1f))
                // Uses the primary color and labelLarge style of the active MaterialTheme instead
                // of fixed values, so the tag follows the theme.
                Text(text = "PRO 測試版", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
    /**
     * Surface paints the theme's surface background behind brandHeader and supplies a matching
     * content color, which the header texts without an explicit color pick up.
     */
    internal val headerSurface: @Composable (() -> Unit) = {
        Surface {
            brandHeader()
        }
    }
    /**
     * Row-receiver labels like this one have the same type as the RowScope content slot of
     * Material 3 buttons.
     */
    internal val prevDayLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "‹ 前一天")
    }
    internal val todayLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "今天")
    }

    /**
     * The LazyItemScope receiver lets this heading be passed straight as a lazy list item's
     * content. It gives Heading a title and a subtitle, while waterHeading passes only a title.
     */
    internal val overviewHeading: @Composable (LazyItemScope.() -> Unit) = {
        Heading(title = "今日總覽", subtitle = "把每一個小進步，記在今天。")
    }

    /**
     * Shows the same text as addMealCardButtonLabel. The two are separate instances, so a wording
     * change has to be made in both.
     */
    internal val addMealCardLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "新增餐點卡片")
    }

    /**
     * Same text as addExerciseButtonLabel, and it is likewise a separate instance.
     */
    internal val addExerciseRecordLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "新增運動紀錄")
    }

    internal val waterHeading: @Composable (LazyItemScope.() -> Unit) = {
        Heading(title = "飲水紀錄")
    }

    /**
     * Same text as removeVideoLabel and removeItemLabel. Each field is its own instance, so
     * editing one leaves the others unchanged.
     */
    internal val removeWaterLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "移除")
    }

    internal val mealHeading: @Composable (LazyItemScope.() -> Unit) = {
        Heading(title = "飲食紀錄", subtitle = "文字、餐點品項與照片一起保存。")
    }

    internal val addMealCardButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "新增餐點卡片")
    }

    internal val emptyMealState: @Composable (LazyItemScope.() -> Unit) = {
        Empty(title = "今天還沒有餐點", body = "按上方按鈕，記下這一餐。")
    }

    internal val exerciseHeading: @Composable (LazyItemScope.() -> Unit) = {
        Heading(title = "運動紀錄", subtitle = "沿用 Mang Fit 示範圖，記下你的訓練。")
    }

    internal val addExerciseButtonLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "新增運動紀錄")
    }

    /**
     * The hint names the values an exercise record is entered with: time, sets, reps and weight.
     */
    internal val emptyExerciseState: @Composable (LazyItemScope.() -> Unit) = {
        Empty(title = "今天還沒有運動紀錄", body = "手動記錄時間、組數、次數與重量。")
    }

    internal val removeExerciseLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "移除運動紀錄")
    }

    internal val videoHeading: @Composable (LazyItemScope.() -> Unit) = {
        Heading(title = "我的訓練影片", subtitle = "收藏 YouTube 片段，設定起訖時間與分類。")
    }

    internal val addYoutubeVideoLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "新增 YouTube 影片")
    }

    internal val videoTutorialLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "運動影片操作教學")
    }

    internal val emptyVideoState: @Composable (LazyItemScope.() -> Unit) = {
        Empty(title = "還沒有訓練影片", body = "貼上 YouTube 網址開始收藏。")
    }

    internal val playClipLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "播放片段")
    }

    internal val editLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "編輯")
    }

    internal val removeVideoLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "移除")
    }

    /**
     * Both strings are fixed literals, so this text is not read from the build configuration.
     */
    internal val aboutHeading: @Composable (LazyItemScope.() -> Unit) = {
        Heading(title = "專業版測試", subtitle = "1.0.0-beta.3 · Android 原生版")
    }

    internal val privacyPolicyLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "查看隱私政策")
    }

    internal val aiDetailsLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "查看 AI 辨識與資料庫詳情")
    }

    /**
     * Bold title, then a paragraph naming the synced data: daily steps, active calories, sleep
     * duration, latest weight, average heart rate and watch exercise time.
     */
    internal val healthInfoContent: @Composable (ColumnScope.() -> Unit) = {
        Text(text = "健康資料來源（Google Health Connect）", fontWeight = FontWeight.Bold)
        Text(text = "已串接 Android 官方 Google Health Connect 健康中心，授權後可自動從 Samsung Health（三星手錶）、Garmin、Fitbit、Google Fit、小米運動健康同步每日步數、動態消耗熱量、睡眠時長、最新體重、平均心率與手錶運動時間。")
    }

    /**
     * InfoCard's body takes a ColumnScope receiver, so the two texts of healthInfoContent stack as
     * column children.
     */
    internal val healthInfoCard: @Composable (LazyItemScope.() -> Unit) = {
        InfoCard(body = healthInfoContent)
    }

    /**
     * A single Text holds the contact line and a reminder to hide private health data in
     * screenshots, separated by a newline.
     */
    internal val feedbackInfoContent: @Composable (ColumnScope.() -> Unit) = {
        Text(text = "測試回饋", fontWeight = FontWeight.Bold)
        Text(text = "service@feedback.example\n請先遮蔽截圖中的私人健康資料。")
    }

    internal val feedbackInfoCard: @Composable (LazyItemScope.() -> Unit) = {
        InfoCard(body = feedbackInfoContent)
    }

    /**
     * Used as its own lazy list item. It sets only a height, so it adds a 12 dp vertical gap with
     * no width.
     */
    internal val spacer12: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(12.dp))
    }

    internal val removeItemLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "移除")
    }

    internal val gotItLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "知道了")
    }

    /**
     * Has no receiver, unlike the button labels, so it fits plain slot parameters such as a
     * dialog's title.
     */
    internal val operationTipTitle: @Composable (() -> Unit) = {
        Text(text = "操作提醒")
    }

    internal val confirmRemoveLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "確認移除")
    }

    internal val cancelLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "取消")
    }

    internal val editRenameLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "編輯／改名")
    }

    internal val removeMealLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "移除餐點")
    }

    internal val closeLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "關閉")
    }

    /**
     * Field labels with no receiver fit slots typed as plain composable lambdas, such as a text
     * field's label, rather than RowScope button content.
     */
    internal val mealNameLabel: @Composable (() -> Unit) = {
        Text(text = "餐點名稱")
    }

    internal val mealTextLabel: @Composable (() -> Unit) = {
        Text(text = "飲食文字／備註")
    }

    internal val removeEntryLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "移除此品項")
    }

    internal val manualItemTitle: @Composable (() -> Unit) = {
        Text(text = "手動餐點品項")
    }

    internal val addItemLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "加入品項")
    }

    /**
     * The icon is decorative, so its contentDescription is null and accessibility services read
     * only the following text. The 8 dp Spacer separates icon and text within the button row.
     */
    internal val restaurantMenuButton: @Composable (RowScope.() -> Unit) = {
        Icon(imageVector = Icons.Outlined.RestaurantMenu, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "連鎖餐廳／早餐／超商／手搖飲")
    }

    internal val aiHeatLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "AI 熱量識別支援狀態")
    }

    internal val pickFromAlbumLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "從相簿選取")
    }

    internal val takePhotoLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "拍照")
    }

    internal val saveMealLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "儲存餐點")
    }

    internal val searchBrandLabel: @Composable (() -> Unit) = {
        Text(text = "搜尋品牌")
    }

    /**
     * The leading ‹ mirrors the back-style arrow in prevDayLabel.
     */
    internal val backToBrandsLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "‹ 返回品牌列表")
    }

    internal val officialMenuLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "查看官方菜單／營養來源")
    }

    internal val searchMealLabel: @Composable (() -> Unit) = {
        Text(text = "搜尋餐點")
    }

    internal val addThisMealLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "加入這一餐")
    }

    internal val showMoreItemsLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "顯示更多品項")
    }

    internal val searchActionLabel: @Composable (() -> Unit) = {
        Text(text = "搜尋動作／部位")
    }

    internal val recordActionLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "記錄這個動作")
    }

    internal val showMoreActionsLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "顯示更多動作")
    }

    internal val searchExerciseTypeLabel: @Composable (() -> Unit) = {
        Text(text = "搜尋運動類型")
    }

    internal val exerciseNameLabel: @Composable (() -> Unit) = {
        Text(text = "運動／動作名稱")
    }

    internal val exerciseNoteLabel: @Composable (() -> Unit) = {
        Text(text = "運動備註")
    }

    internal val saveExerciseLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "儲存運動")
    }

    internal val videoNameLabel: @Composable (() -> Unit) = {
        Text(text = "影片名稱")
    }

    internal val youtubeUrlLabel: @Composable (() -> Unit) = {
        Text(text = "YouTube 網址或影片 ID")
    }

    internal val categoryLabel: @Composable (() -> Unit) = {
        Text(text = "分類")
    }

    internal val saveVideoLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "儲存影片")
    }

    /**
     * Together with the two labels below, this is a set of link labels shown beside the consent
     * action.
     */
    internal val youtubeTermsLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "YouTube 條款")
    }

    internal val googlePrivacyLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "Google 隱私")
    }

    internal val appPrivacyLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "App 隱私")
    }

    /**
     * Label for accepting the linked terms and then loading the video.
     */
    internal val agreeLoadVideoLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "同意並載入影片")
    }

    internal val openOnYoutubeLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "在 YouTube 開啟")
    }
}
