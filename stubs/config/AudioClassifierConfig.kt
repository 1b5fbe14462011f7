// Stand-in for the Audio Classifier app's shared configuration interface (not served by any registry).
package config

interface AudioClassifierConfig {
    var classifierRate: Int?
    var classifierDuration: Int?
    var saveEmbeddings: Boolean?
}
