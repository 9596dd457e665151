package it.garlevan.tpf.transaction.db;
public class PagedTransactor {
}
