/*
 * Carries a list of usage summaries; the usage handler forwards the whole response to the caller
 * under the "usageResponse" bundle key without reading it.
 */
package au.com.draviria.android.schema;

import au.com.draviria.android.model.UsageRecordSummary;

import java.util.List;

public class UsageResponse extends AbstractResponse {

    private static final long serialVersionUID = 1L;
    private List<UsageRecordSummary> usageRecordSummaries;

    public List<UsageRecordSummary> getUsageRecordSummaries() {
        return usageRecordSummaries;
    }

    public void setUsageRecordSummaries(List<UsageRecordSummary> usageRecordSummaries) {
        this.usageRecordSummaries = usageRecordSummaries;
    }

}
