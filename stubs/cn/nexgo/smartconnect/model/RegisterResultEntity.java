/*
 * Stand-in for the payment app's registration result (RegisterResultEntity). The peers only
 * hand it on unchanged through onRegisterResult, so it has no members.
 */
package cn.nexgo.smartconnect.model;

public class RegisterResultEntity
{
}
