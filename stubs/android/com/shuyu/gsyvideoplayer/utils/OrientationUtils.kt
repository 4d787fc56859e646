// Small replacement for the GSYVideoPlayer library's orientation helper, for this project: the app
// only declares a field of this type.
package com.shuyu.gsyvideoplayer.utils

class OrientationUtils
