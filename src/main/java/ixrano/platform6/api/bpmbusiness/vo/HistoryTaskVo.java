package ixrano.platform6.api.bpmbusiness.vo;

public class HistoryTaskVo {
}
