/*
 * One titled form section with its items, in the order the builder assigns them.
 */
package ch.garlevan.app.queuemetrics.svc.qa.dto;

import java.util.ArrayList;
import java.util.List;

public class QASectionDTO {
    public String title;
    public String weight;
    public String average;
    public String sum;

    public List<QAItemDTO> items = new ArrayList<>();
}
