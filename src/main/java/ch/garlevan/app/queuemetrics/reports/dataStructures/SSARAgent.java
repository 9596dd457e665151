/*
 * Serializable holder of two public strings, nome_agente and descr_agente, each with a getter and
 * setter; Settings keeps a list of these objects.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import java.io.Serializable;

/**
 * Defines no equals or hashCode, so two instances holding the same strings are still unequal,
 * which matters when Settings compares agent lists.
 */
public class SSARAgent implements Serializable {

    public String nome_agente;
    public String descr_agente;

    public String getNome_agente() {
        return nome_agente;
    }

    public void setNome_agente(String nome_agente) {
        this.nome_agente = nome_agente;
    }

    public String getDescr_agente() {
        return descr_agente;
    }

    public void setDescr_agente(String descr_agente) {
        this.descr_agente = descr_agente;
    }

    @Override
    public String toString() {
        return "SSARAgent{" +
                "nome_agente='" + nome_agente + '\'' +
                ", descr_agente='" + descr_agente + '\'' +
                '}';
    }
}
