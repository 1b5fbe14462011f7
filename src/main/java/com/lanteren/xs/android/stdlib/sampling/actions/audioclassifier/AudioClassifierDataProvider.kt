package com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier

import android.content.ContentResolver

/** Reads what the 'Audio Classifier' third-party app shares, through the given ContentResolver. */
class AudioClassifierDataProvider(val contentResolver: ContentResolver)
