/*
 * Integer codes for goods content kinds: design story, meta, scene.
 */
package solvivan.org.homeba_cn.view.fragment

//设计
const val TYPE_GOODS_DESIGN_STORY = 0

const val TYPE_GOODS_META = 1

//场景
const val TYPE_GOODS_SCENE = 2
