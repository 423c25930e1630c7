/*
 * Holds four strings behind getters and setters. The first two fields are package-private, so
 * classes in this package can also set them directly; the last two change only through setters.
 */
package welrerio.telinkmeshlight.data.model;

public class NamePair {
    String first;
    String second;
    private String third;
    private String fourth;

    public String getFourth() {
        return fourth;
    }

    public String getThird() {
        return third;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
