package com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens

import android.content.ContentResolver

/** Access to the AudioSens app's results, through the app's content resolver. */
class AudioSensProvider(val contentResolver: ContentResolver)
