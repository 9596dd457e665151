package it.garlevan.app.queuemetrics.configurazione.cfg2;

import static org.junit.jupiter.api.Assertions.*;

import it.garlevan.app.queuemetrics.agaw.classRunner.QmRun;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

class Cfg2EditorsTest {

    @Test
    void trial() throws Exception {
        QmRun r = QmRun.admin();
        System.out.println(r.param("TPF_XPAR1", "").verb("qm_cfg2_locations_list") + " " + r.error());
        System.out.println(PagedTransactor.getDataList(r.ctx(), "TABLOCATIONS"));
        System.out.println(r.param("TPF_XPAR1", "N").verb("qm_cfg2_locations_edit") + " " + r.error());
        System.out.println(r.param("TPF_XPAR1", "S").param("TABLOCATIONS_loc_name", "L1").param("TABLOCATIONS_loc_description", "d").verb("qm_cfg2_locations_edit") + " " + r.error());
        System.out.println(r.ctx().getS("TABLOCATIONS_id_location"));
        String h = r.page("/qm_adm/cfg2_locations_edit.jsp");
        System.out.println(h.length() + " " + h.contains("L1"));
        System.out.println(r.param("TPF_XPAR1", "").verb("qm_cfg2_locations_list") + " " + r.error());
        h = r.page("/qm_adm/cfg2_locations_list.jsp");
        System.out.println(h.length() + " " + h.contains("L1"));
    }
}
