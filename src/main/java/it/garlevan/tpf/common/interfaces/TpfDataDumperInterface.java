package it.garlevan.tpf.common.interfaces;

/**
 * A container that can dump its contents as text, for debugging.
 */
public interface TpfDataDumperInterface {

    String dump(String indent);
}
