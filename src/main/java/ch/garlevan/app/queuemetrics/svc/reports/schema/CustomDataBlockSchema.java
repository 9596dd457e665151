/*
 * Carries the definition of one custom data block as plain strings, so it can travel inside an
 * exported report schema. ExportReportSchema fills it from a single custom_blocks row and
 * deduplicates the list by blockId. Jackson ignores any unknown JSON properties when reading it
 * back.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomDataBlockSchema implements Serializable {

    public String title;
    public String description;
    /**
     * Key compared by ExportReportSchema.existsWithBlockId. It stays null when no single matching
     * row was found, and so does every other field.
     */
    public String blockId;
    /**
     * Read from the block_provider column.
     */
    public String provider;
    public String sourceBody;
    public String sourceRecap;
    public String attributes;
    /**
     * chartProvider and chartParameters come from the graph_provider and graph_params columns.
     */
    public String chartProvider;
    public String chartParameters;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getSourceBody() {
        return sourceBody;
    }

    public void setSourceBody(String sourceBody) {
        this.sourceBody = sourceBody;
    }

    public String getSourceRecap() {
        return sourceRecap;
    }

    public void setSourceRecap(String sourceRecap) {
        this.sourceRecap = sourceRecap;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getChartProvider() {
        return chartProvider;
    }

    public void setChartProvider(String chartProvider) {
        this.chartProvider = chartProvider;
    }

    public String getChartParameters() {
        return chartParameters;
    }

    public void setChartParameters(String chartParameters) {
        this.chartParameters = chartParameters;
    }

    @Override
    public String toString() {
        // Each field is quoted, so a null field prints as 'null' inside the quotes.
        return "CustomDataBlockSchema{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", blockId='" + blockId + '\'' +
                ", provider='" + provider + '\'' +
                ", sourceBody='" + sourceBody + '\'' +
                ", sourceRecap='" + sourceRecap + '\'' +
                ", attributes='" + attributes + '\'' +
                ", chartProvider='" + chartProvider + '\'' +
                ", chartParameters='" + chartParameters + '\'' +
                '}';
    }


}
