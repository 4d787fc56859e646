// Small replacement for the GSYVideoPlayer library's orientation helper, for this project.
package com.shuyu.gsyvideoplayer.utils

import android.app.Activity
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class OrientationUtils(activity: Activity, player: StandardGSYVideoPlayer)
