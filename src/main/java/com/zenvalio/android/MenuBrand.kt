package com.zenvalio.android

/** 品牌目錄中的一個品牌資料物件。 */
data class MenuBrand(
    val name: String,          // 品牌名
    val category: String,      // 分類
    val items: List<FoodItem>, // 招牌單品
    val notes: String,         // 重點提醒 / 招牌
    val sources: List<String>  // 資料來源
)
