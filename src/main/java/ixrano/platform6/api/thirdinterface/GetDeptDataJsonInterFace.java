package ixrano.platform6.api.thirdinterface;

public interface GetDeptDataJsonInterFace {
}
