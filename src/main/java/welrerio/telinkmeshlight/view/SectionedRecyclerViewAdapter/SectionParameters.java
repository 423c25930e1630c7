/*
 * Holds the three layout resource ids a Section inflates, built through SectionBuilder. The item
 * layout is required by the builder's constructor, while header and footer are optional setters
 * that return the builder for chaining. An id left unset stays 0, which Section reads as no header
 * or no footer.
 */
package welrerio.telinkmeshlight.view.SectionedRecyclerViewAdapter;

/**
 * Layouts of a section: item layout, and optional header and footer layouts (0 = none).
 */
public class SectionParameters {
    final int itemResourceId;
    final int headerResourceId;
    final int footerResourceId;

    /**
     * The constructor is private, so instances only come from build, which copies the builder's
     * values at that moment; later changes to the builder don't alter an instance already built.
     */
    private SectionParameters(SectionBuilder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
        footerResourceId = builder.footerResourceId;
    }

    public static class SectionBuilder {
        private final int itemResourceId;
        private int headerResourceId;
        private int footerResourceId;

        public SectionBuilder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        public SectionBuilder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionBuilder footerResourceId(int footerResourceId) {
            this.footerResourceId = footerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
