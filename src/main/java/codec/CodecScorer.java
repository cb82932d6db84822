package codec;

/** Scores a decoder for a format; higher is better (media3's score provider is not public). */
public interface CodecScorer {
    int score(Object codec);
}
