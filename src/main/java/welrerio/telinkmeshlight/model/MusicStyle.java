package welrerio.telinkmeshlight.model;

/**
 * Music styles. DEFAULT comes first, so its ordinal is 0.
 */
public enum MusicStyle {
    DEFAULT,
    ROCK,//摇滚
    JAZZ,//爵士
    CLASSICAL,//古典
    JOY,//欢快
    SAD,//忧伤
    HORROR,//恐怖
    FEAR//惊悚
}
