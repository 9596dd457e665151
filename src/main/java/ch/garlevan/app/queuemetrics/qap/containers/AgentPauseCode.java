/*
 * Pairs a pause code id with its nome; build lowercases the id with Locale.ROOT and turns a null
 * id into an empty string, while nome is kept as given.
 */
package ch.garlevan.app.queuemetrics.qap.containers;

import java.io.Serializable;

public class AgentPauseCode implements Serializable {
    public String id = "";
    public String nome = "";

    public static AgentPauseCode build(String id, String nome) {
        AgentPauseCode ret = new AgentPauseCode();
        ret.id = AgentQueue.gwtLcId(id);
        ret.nome = nome;
        return ret;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AgentPauseCode{");
        sb.append("id='").append(id).append('\'');
        sb.append(", nome='").append(nome).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
