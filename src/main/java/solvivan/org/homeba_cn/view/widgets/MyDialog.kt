package solvivan.org.homeba_cn.view.widgets

import android.content.Context
import android.support.design.widget.BottomSheetDialog

//从底部弹出的对话框（选颜色、数量后加入购物车）
class MyDialog(context: Context) : BottomSheetDialog(context)
