package com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier

import android.content.ContentResolver

/** Access to the Audio Classifier app's results, through the app's content resolver. */
class AudioClassifierDataProvider(val contentResolver: ContentResolver)
