package com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens

import android.content.ContentResolver

/** Reads what the AudioSens third-party app shares, through the given ContentResolver. */
class AudioSensProvider(val contentResolver: ContentResolver)
