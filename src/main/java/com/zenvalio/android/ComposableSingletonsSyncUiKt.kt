/*
 * Holds fixed composable lambdas as properties of one object, so every caller shares a single
 * instance of each button label or help body. The row-scoped entries suit button content slots,
 * and the column-scoped entries stack headings and paragraphs. The object keeps no mutable state,
 * so the order in which callers read these properties does not matter.
 */
package com.zenvalio.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsSyncUiKt {
  /**
   * Only the two add actions use bold weight. Every other label keeps the default style.
   */
  internal val addAllLabel: @Composable (RowScope.() -> Unit) = {
    Text(text = "+ 全部加入", fontWeight = FontWeight.Bold)
  }

  internal val addToPlateLabel: @Composable (RowScope.() -> Unit) = {
    Text(text = "+ 加入餐盤", fontWeight = FontWeight.Bold)
  }

  internal val addWaterLabel: @Composable (RowScope.() -> Unit) = {
    Text(text = "加入飲水")
  }

  /**
   * The minus labels use the Unicode minus sign rather than an ASCII hyphen, so a text search for
   * "-10" will not match them.
   */
  internal val minus10MlLabel: @Composable (RowScope.() -> Unit) = {
    Text(text = "−10 ml")
  }

  internal val plus10MlLabel: @Composable (RowScope.() -> Unit) = {
    Text(text = "+10 ml")
  }

  /**
   * The start and end step labels have the same text but are kept as separate properties, so
   * either one can change alone.
   */
  internal val startMinusSecondLabel: @Composable (RowScope.() -> Unit) = {
    Text(text = "−1 秒")
  }

  internal val startPlusSecondLabel: @Composable (RowScope.() -> Unit) = {
    Text(text = "+1 秒")
  }

  internal val endMinusSecondLabel: @Composable (RowScope.() -> Unit) = {
    Text(text = "−1 秒")
  }

  internal val endPlusSecondLabel: @Composable (RowScope.() -> Unit) = {
    Text(text = "+1 秒")
  }

  /**
   * Five numbered steps come before two plain notes. The time example in step two works out as 1 ×
   * 60 + 30 = 90 seconds.
   */
  internal val videoTutorialBody: @Composable (ColumnScope.() -> Unit) = {
    Heading("1. 新增影片", "點「新增 YouTube 影片」，填入名稱，貼上 YouTube 網址或影片 ID。")
    Heading("2. 選擇片段", "輸入開始與結束時間。可填秒數、分:秒或時:分:秒；例如 1:30 表示 90 秒。")
    Heading("3. 拖曳與微調", "拖動範圍橫桿的左右控制點，或用 −／＋ 每次調整 1 秒。結束必須晚於開始。")
    Heading("4. 分類與儲存", "選擇肌力、有氧、瑜伽、伸展，或輸入自己的分類，再按「儲存影片」。列表可依分類篩選。")
    Heading("5. 播放與編輯", "按「播放片段」，閱讀 Google／YouTube 的連線說明後載入。可再次編輯或確認後移除收藏。")
    Text(text = "部分影片限制嵌入。若改在外部 YouTube 播放，只有起點會帶入，請自行在終點停止。")
    Text(text = "本教學對應 Android 操作；影片收藏只保存在此裝置，沒有下載或與 iPhone 同步。")
  }

  /**
   * Heading is called here with one argument and in the tutorial with two, so it must take an
   * optional second parameter or have an overload.
   */
  internal val aiDetailsBody: @Composable (ColumnScope.() -> Unit) = {
    Heading("iOS 與 Android 雙平台同步：雲端大模型 AI 視覺辨識")
    Text(text = "內建與 iOS 正式版完全相同的雲端 Gemini (gemini-3.8-flash) 台灣在地飲食視覺大模型，可自動拆解台式便當、自助餐、熱炒、桌菜與海鮮，自動推算去骨去殼可食部克數、烹調方式、三大營養素與熱量。")
    Text(text = "專業版每日提供最多 10 次雲端大模型深度辨識（每日 00:00 自動重置）；離線或無網路時自動退回本機 2,100+ 台灣食藥署食材、超商、早餐與手搖飲資料庫智慧比對。")
    Heading("官方連鎖菜單資料庫")
    Text(text = "同時內建 67+ 台灣連鎖餐飲、超商、早餐與手搖飲官方熱量資料庫。")
  }

  internal val grantAccessLabel: @Composable (RowScope.() -> Unit) = {
    Text(text = "授權連結")
  }

  internal val installHealthConnectLabel: @Composable (RowScope.() -> Unit) = {
    Text(text = "安裝 Health Connect")
  }
}
