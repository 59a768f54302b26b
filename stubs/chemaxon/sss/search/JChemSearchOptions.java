/*
 * Stand-in for the structure-search library's search options: the search type, the hit limit and
 * the similarity threshold.
 */
package chemaxon.sss.search;

public class JChemSearchOptions {
    private final int searchType;
    /** 0 means all hits. */
    private int maxResultCount;
    private float similarityThreshold;

    public JChemSearchOptions(int searchType) {
        this.searchType = searchType;
    }

    public int getMaxResultCount() {
        return maxResultCount;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }

    public float getSimilarityThreshold() {
        return similarityThreshold;
    }

    public void setSimilarityThreshold(float similarityThreshold) {
        this.similarityThreshold = similarityThreshold;
    }

    @Override
    public String toString() {
        return "searchType=" + searchType + ", maxResultCount=" + maxResultCount
                + ", similarityThreshold=" + similarityThreshold;
    }
}
