package com.qihoo.pdown.taskmgr;

public enum BigNatType {
	NatTypeUnknown, NatTypeOpen, NatTypeConeNat, NatTypeRestrictedNat, NatTypePortRestrictedNat, NatTypeSymNat, NatTypeSymFirewall
}
