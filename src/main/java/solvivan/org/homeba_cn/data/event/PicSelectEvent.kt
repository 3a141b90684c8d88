/*
 * Carries photo info that cannot be null, unlike the nullable payloads of the other events here.
 */
package solvivan.org.homeba_cn.data.event

import solvivan.org.homeba_cn.view.widgets.gallery.PhotoInfo

class PicSelectEvent(val photoInfo: PhotoInfo)
